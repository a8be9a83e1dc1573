// Stand-in for the host studio's AbstractMapperManager (org.talend.designer.abstractmap.managers).
package org.talend.designer.abstractmap.managers;

public abstract class AbstractMapperManager {
}
