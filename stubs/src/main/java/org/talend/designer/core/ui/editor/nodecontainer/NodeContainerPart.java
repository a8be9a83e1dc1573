// Stand-in for the host studio's NodeContainerPart (org.talend.designer.core.ui.editor.nodecontainer): the part of
// the job designer around a node.
package org.talend.designer.core.ui.editor.nodecontainer;

import org.eclipse.gef.EditPart;
import org.talend.designer.core.ui.editor.nodes.Node;

public class NodeContainerPart implements EditPart {

    private final Node node;

    public NodeContainerPart(Node node) {
        this.node = node;
    }

    @Override
    public Object getModel() {
        return node;
    }

    /** The part of the node itself. */
    public EditPart getNodePart() {
        return () -> node;
    }
}
