// Stand-in for the host studio's ComponentUtilities (org.talend.core.model.components): helpers about component folders.
package org.talend.core.model.components;

public final class ComponentUtilities {

    private ComponentUtilities() {
    }

    /** The folder under "ext" that holds the components of a provider folder. */
    public static String getExtFolder(String folderName) {
        return folderName;
    }
}
