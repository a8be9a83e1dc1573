// Stand-in for the host studio's OverlayImageProvider (org.talend.commons.ui.runtime.image): icons with a status
// mark. The stand-in draws no mark: the icon is given as it is.
package org.talend.commons.ui.runtime.image;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;

public final class OverlayImageProvider {

    private OverlayImageProvider() {
    }

    public static ImageDescriptor getImageWithNew(Image image) {
        return ImageDescriptor.createFromImage(image);
    }

    public static Image getImageWithStatus(Image image, ERepositoryStatus status) {
        return image;
    }
}
