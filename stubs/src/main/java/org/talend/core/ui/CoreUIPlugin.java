// Stand-in for the host studio's CoreUIPlugin (org.talend.core.ui): the studio's shared icons, found in this
// package; an icon that is not there gives the default "missing" image.
package org.talend.core.ui;

import org.eclipse.jface.resource.ImageDescriptor;

public final class CoreUIPlugin {

    private CoreUIPlugin() {
    }

    public static ImageDescriptor getImageDescriptor(String path) {
        return ImageDescriptor.createFromFile(CoreUIPlugin.class, "/" + path); //$NON-NLS-1$
    }
}
