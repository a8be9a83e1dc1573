// Stand-in for the host studio's ModuleNeeded (org.talend.core.model.general): a library a job needs.
package org.talend.core.model.general;

public class ModuleNeeded {

    private final String moduleName;

    public ModuleNeeded(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ModuleNeeded && moduleName.equals(((ModuleNeeded) obj).moduleName);
    }

    @Override
    public int hashCode() {
        return moduleName.hashCode();
    }
}
