// Stand-in for the host studio's DesignerPlugin (org.talend.designer.core).
package org.talend.designer.core;

public class DesignerPlugin {
}
