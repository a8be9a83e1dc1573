// Stand-in for the host studio's IImage (org.talend.commons.ui.runtime.image): an icon, by the class whose
// package holds it and its path there.
package org.talend.commons.ui.runtime.image;

public interface IImage {

    @SuppressWarnings("rawtypes")
    Class getLocation();

    String getPath();
}
