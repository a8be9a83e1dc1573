// Stand-in for the host studio's EImage (org.talend.commons.ui.runtime.image).
package org.talend.commons.ui.runtime.image;

public enum EImage {
}
