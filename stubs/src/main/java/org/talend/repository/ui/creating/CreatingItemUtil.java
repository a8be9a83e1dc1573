// Stand-in for the host studio's CreatingItemUtil (org.talend.repository.ui.creating): helpers of the "create" menu.
package org.talend.repository.ui.creating;

import java.net.URL;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.resource.ImageDescriptor;

public final class CreatingItemUtil {

    private CreatingItemUtil() {
    }

    /** The URL of an icon, or null when it has none. */
    public static String getImageUrl(ImageDescriptor imageDescriptor) {
        URL url = imageDescriptor == null ? null : Adapters.adapt(imageDescriptor, URL.class);
        return url == null ? null : url.toExternalForm();
    }
}
