// Stand-in for the host studio's AbstractComponentsProvider (org.talend.core.model.components): a plug-in that
// brings component folders.
package org.talend.core.model.components;

import java.io.File;

public abstract class AbstractComponentsProvider {

    private String folderName = "components";

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    protected abstract File getExternalComponentsLocation();

    public abstract String getComponentsLocation();
}
