// Stand-in for the host studio's NodeContainerPart (org.talend.designer.core.ui.editor.nodecontainer).
package org.talend.designer.core.ui.editor.nodecontainer;

public class NodeContainerPart {
}
