// Stand-in for the host studio's UpdateResult (org.talend.core.model.update): one update a job needs after a
// change in the repository: a new value for a parameter.
package org.talend.core.model.update;

import org.talend.core.model.process.IElementParameter;

public class UpdateResult {

    private final Object updateObject;

    private final Object parameter;

    private boolean applied;

    /** An update of updateObject (a job element's parameter) to the value parameter. */
    public UpdateResult(Object updateObject, Object parameter) {
        this.updateObject = updateObject;
        this.parameter = parameter;
    }

    public Object getUpdateObject() {
        return updateObject;
    }

    public Object getParameter() {
        return parameter;
    }

    public boolean isApplied() {
        return applied;
    }

    public void apply() {
        if (updateObject instanceof IElementParameter) {
            ((IElementParameter) updateObject).setValue(parameter);
        }
        applied = true;
    }
}
