// Stand-in for the host studio's Node (org.talend.designer.core.ui.editor.nodes).
package org.talend.designer.core.ui.editor.nodes;

public class Node {
}
