// Stand-in for the host studio's IImage (org.talend.commons.ui.runtime.image).
package org.talend.commons.ui.runtime.image;

public interface IImage {
}
