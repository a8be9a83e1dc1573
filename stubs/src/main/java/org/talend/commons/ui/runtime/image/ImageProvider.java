// Stand-in for the host studio's ImageProvider (org.talend.commons.ui.runtime.image).
package org.talend.commons.ui.runtime.image;

public class ImageProvider {
}
