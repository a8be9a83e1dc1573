// Stand-in for the host studio's Element (org.talend.core.model.process): holds the parameters of a job element by name.
package org.talend.core.model.process;

import java.util.ArrayList;
import java.util.List;

public abstract class Element implements IElement {

    private final List<IElementParameter> elementParameters = new ArrayList<>();

    private boolean readOnly;

    @Override
    public List<IElementParameter> getElementParameters() {
        return elementParameters;
    }

    public void addElementParameter(IElementParameter parameter) {
        elementParameters.add(parameter);
    }

    @Override
    public IElementParameter getElementParameter(String name) {
        for (IElementParameter parameter : elementParameters) {
            if (parameter.getName() != null && parameter.getName().equals(name)) {
                return parameter;
            }
        }
        return null;
    }

    @Override
    public void setPropertyValue(String id, Object value) {
        IElementParameter parameter = getElementParameter(id);
        if (parameter != null) {
            parameter.setValue(value);
        }
    }

    @Override
    public Object getPropertyValue(String id) {
        IElementParameter parameter = getElementParameter(id);
        return parameter == null ? null : parameter.getValue();
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
