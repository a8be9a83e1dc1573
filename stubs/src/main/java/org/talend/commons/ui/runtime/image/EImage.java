// Stand-in for the host studio's EImage (org.talend.commons.ui.runtime.image): the studio's common icons.
package org.talend.commons.ui.runtime.image;

public enum EImage implements IImage {
    COPY_ICON("/icons/copy.gif"), //$NON-NLS-1$
    PASTE_ICON("/icons/paste.gif"), //$NON-NLS-1$
    DELETE_ICON("/icons/delete.gif"), //$NON-NLS-1$
    DUPLICATE_ICON("/icons/duplicate.gif"), //$NON-NLS-1$
    EXPORT_ICON("/icons/export.gif"), //$NON-NLS-1$
    REFRESH_ICON("/icons/refresh.gif"), //$NON-NLS-1$
    LOCK_ICON("/icons/lock.gif"), //$NON-NLS-1$
    UNLOCK_ICON("/icons/unlock.gif"); //$NON-NLS-1$

    private final String path;

    EImage(String path) {
        this.path = path;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Class getLocation() {
        return EImage.class;
    }

    @Override
    public String getPath() {
        return path;
    }
}
