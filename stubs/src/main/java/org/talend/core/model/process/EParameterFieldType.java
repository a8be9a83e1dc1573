// Stand-in for the host studio's EParameterFieldType (org.talend.core.model.process): the kinds of parameter fields.
package org.talend.core.model.process;

public enum EParameterFieldType {
    TEXT,
    TECHNICAL,
    SCHEMA_TYPE,
    CHECK,
    MEMO;

    public String getName() {
        return name();
    }
}
