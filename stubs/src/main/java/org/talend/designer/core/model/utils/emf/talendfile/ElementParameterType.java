// Stand-in for the host studio's ElementParameterType (org.talend.designer.core.model.utils.emf.talendfile): a
// stored parameter of a job node.
package org.talend.designer.core.model.utils.emf.talendfile;

public class ElementParameterType {

    private String field;

    private String name;

    private String value;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
