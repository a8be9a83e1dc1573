// Stand-in for the host studio's ECoreImage (org.talend.commons.ui.runtime.image).
package org.talend.commons.ui.runtime.image;

public enum ECoreImage {
}
