// Stand-in for the host studio's ECoreImage (org.talend.commons.ui.runtime.image): the repository's icons.
package org.talend.commons.ui.runtime.image;

public enum ECoreImage implements IImage {
    FOLDER_CLOSE_ICON("/icons/folder_close.gif"); //$NON-NLS-1$

    private final String path;

    ECoreImage(String path) {
        this.path = path;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Class getLocation() {
        return ECoreImage.class;
    }

    @Override
    public String getPath() {
        return path;
    }
}
