// Stand-in for the host studio's OverlayImageProvider (org.talend.commons.ui.runtime.image).
package org.talend.commons.ui.runtime.image;

public class OverlayImageProvider {
}
