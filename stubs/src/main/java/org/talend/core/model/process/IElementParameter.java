// Stand-in for the host studio's IElementParameter (org.talend.core.model.process): one named parameter of a job element.
package org.talend.core.model.process;

import java.util.List;
import java.util.Map;

public interface IElementParameter {

    String getName();

    void setName(String name);

    Object getValue();

    void setValue(Object value);

    String getDisplayName();

    void setDisplayName(String displayName);

    String getVariableName();

    EParameterFieldType getFieldType();

    void setFieldType(EParameterFieldType fieldType);

    EComponentCategory getCategory();

    void setCategory(EComponentCategory category);

    boolean isShow(List<? extends IElementParameter> listParam);

    void setShow(boolean show);

    boolean isReadOnly();

    void setReadOnly(boolean readOnly);

    boolean isRequired();

    void setRequired(boolean required);

    boolean isRepositoryValueUsed();

    String getContext();

    void setContext(String context);

    Map<String, IElementParameter> getChildParameters();

    IElementParameter getParentParameter();

    void setParentParameter(IElementParameter parentParameter);

    IElement getElement();
}
