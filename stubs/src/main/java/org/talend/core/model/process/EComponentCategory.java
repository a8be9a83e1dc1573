// Stand-in for the host studio's EComponentCategory (org.talend.core.model.process): the property tabs of a component.
package org.talend.core.model.process;

public enum EComponentCategory {
    BASIC,
    ADVANCED,
    VIEW;

    public String getName() {
        return name();
    }
}
