// Stand-in for the host studio's ILinkManager (org.talend.designer.abstractmap.managers): a mapper editor's links.
package org.talend.designer.abstractmap.managers;

public interface ILinkManager {
}
