// Stand-in for the host studio's ImageProvider (org.talend.commons.ui.runtime.image): loads and keeps icons; an
// icon that cannot be found gives the default "missing" image.
package org.talend.commons.ui.runtime.image;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public final class ImageProvider {

    private static final Map<ImageDescriptor, Image> IMAGES = new HashMap<>();

    private ImageProvider() {
    }

    @SuppressWarnings("unchecked")
    public static ImageDescriptor getImageDesc(IImage image) {
        URL url = image.getLocation().getResource(image.getPath());
        return url == null ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(url);
    }

    public static Image getImage(IImage image) {
        return getImage(getImageDesc(image));
    }

    public static synchronized Image getImage(ImageDescriptor descriptor) {
        return descriptor == null ? null : IMAGES.computeIfAbsent(descriptor, ImageDescriptor::createImage);
    }
}
