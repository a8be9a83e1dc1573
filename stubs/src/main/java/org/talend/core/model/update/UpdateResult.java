// Stand-in for the host studio's UpdateResult (org.talend.core.model.update): one update a job needs after a
// change in the repository: a new value for a parameter.
package org.talend.core.model.update;

import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.properties.Item;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;

public class UpdateResult {

    private final Object updateObject;

    private final Object parameter;

    private boolean applied;

    private Object job;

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

    /** The job (a stored job item, or an open one) whose parameter this updates. */
    public Object getJob() {
        return job;
    }

    public void setJob(Object job) {
        this.job = job;
    }

    public boolean isApplied() {
        return applied;
    }

    public void apply() {
        if (updateObject instanceof IElementParameter) {
            ((IElementParameter) updateObject).setValue(parameter);
        } else if (updateObject instanceof ElementParameterType) {
            ((ElementParameterType) updateObject).setValue((String) parameter);
            if (job instanceof Item) {
                try {
                    ProxyRepositoryFactory.getInstance().save((Item) job);
                } catch (PersistenceException e) {
                    ExceptionHandler.process(e);
                }
            }
        }
        applied = true;
    }
}
