// Stand-in for the host studio's ILinkManager (org.talend.designer.abstractmap.managers).
package org.talend.designer.abstractmap.managers;

public interface ILinkManager {
}
