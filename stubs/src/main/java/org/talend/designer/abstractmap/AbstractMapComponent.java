// Stand-in for the host studio's AbstractMapComponent (org.talend.designer.abstractmap).
package org.talend.designer.abstractmap;

public abstract class AbstractMapComponent {
}
