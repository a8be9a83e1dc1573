// Stand-in for the host studio's ElementParameter (org.talend.designer.core.model.components): a parameter of a
// job element, with its value, how it is shown and its child parameters.
package org.talend.designer.core.model.components;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.talend.core.model.process.EComponentCategory;
import org.talend.core.model.process.EParameterFieldType;
import org.talend.core.model.process.IElement;
import org.talend.core.model.process.IElementParameter;

public class ElementParameter implements IElementParameter {

    private final IElement element;

    private String name;

    private Object value;

    private String displayName;

    private EParameterFieldType fieldType = EParameterFieldType.TEXT;

    private EComponentCategory category = EComponentCategory.BASIC;

    private boolean show = true;

    private boolean readOnly;

    private boolean required;

    private String context;

    private IElementParameter parentParameter;

    private final Map<String, IElementParameter> childParameters = new LinkedHashMap<>();

    public ElementParameter(IElement element) {
        this.element = element;
    }

    @Override
    public IElement getElement() {
        return element;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** The name under which generated code reads the parameter. */
    @Override
    public String getVariableName() {
        return "__" + name + "__"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public EParameterFieldType getFieldType() {
        return fieldType;
    }

    @Override
    public void setFieldType(EParameterFieldType fieldType) {
        this.fieldType = fieldType;
    }

    @Override
    public EComponentCategory getCategory() {
        return category;
    }

    @Override
    public void setCategory(EComponentCategory category) {
        this.category = category;
    }

    /**
     * Returns the stored flag and ignores listParam in this stub, whereas the studio's own
     * parameter also weighs its show-if and not-show-if conditions against the given parameters.
     */
    @Override
    public boolean isShow(List<? extends IElementParameter> listParam) {
        return show;
    }

    @Override
    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public void setRequired(boolean required) {
        this.required = required;
    }

    /** Whether the value comes from a repository item; values here are the node's own. */
    @Override
    public boolean isRepositoryValueUsed() {
        return false;
    }

    @Override
    public String getContext() {
        return context;
    }

    @Override
    public void setContext(String context) {
        this.context = context;
    }

    @Override
    public Map<String, IElementParameter> getChildParameters() {
        return childParameters;
    }

    @Override
    public IElementParameter getParentParameter() {
        return parentParameter;
    }

    @Override
    public void setParentParameter(IElementParameter parentParameter) {
        this.parentParameter = parentParameter;
    }

    @Override
    public String toString() {
        return name + "=" + value; //$NON-NLS-1$
    }
}
