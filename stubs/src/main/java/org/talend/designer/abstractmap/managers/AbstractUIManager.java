// Stand-in for the host studio's AbstractUIManager (org.talend.designer.abstractmap.managers): a mapper editor's UI.
package org.talend.designer.abstractmap.managers;

public abstract class AbstractUIManager {
}
