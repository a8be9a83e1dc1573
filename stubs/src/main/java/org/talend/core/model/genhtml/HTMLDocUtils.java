// Stand-in for the host studio's HTMLDocUtils (org.talend.core.model.genhtml): helpers of the job documentation.
package org.talend.core.model.genhtml;

import org.talend.core.model.process.INode;

public final class HTMLDocUtils {

    private HTMLDocUtils() {
    }

    /** The text, or an empty text for null. */
    public static String checkString(String text) {
        return text == null ? "" : text; //$NON-NLS-1$
    }

    /** The picture of the node in the documentation: its unique name, as an image file of the documentation folder. */
    public static String getPreviewPicPath(INode node) {
        return "pictures/" + node.getUniqueName() + ".png"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
