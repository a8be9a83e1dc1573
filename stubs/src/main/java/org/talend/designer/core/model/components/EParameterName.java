// Stand-in for the host studio's EParameterName (org.talend.designer.core.model.components): the names of the
// parameters every job node has.
package org.talend.designer.core.model.components;

public enum EParameterName {
    LABEL,
    ACTIVATE,
    UPDATE_COMPONENTS;

    public String getName() {
        return name();
    }
}
