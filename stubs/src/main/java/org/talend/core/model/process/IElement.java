// Stand-in for the host studio's IElement (org.talend.core.model.process): an element of a job that holds parameters.
package org.talend.core.model.process;

import java.util.List;

public interface IElement {

    List<IElementParameter> getElementParameters();

    IElementParameter getElementParameter(String name);

    void setPropertyValue(String id, Object value);

    Object getPropertyValue(String id);

    String getElementName();

    boolean isReadOnly();
}
