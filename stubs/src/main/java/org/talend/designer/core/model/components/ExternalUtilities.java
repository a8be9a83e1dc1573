// Stand-in for the host studio's ExternalUtilities (org.talend.designer.core.model.components): prepares the
// plug-in node of a job node before its editor opens.
package org.talend.designer.core.model.components;

import org.talend.core.model.process.IExternalNode;
import org.talend.designer.core.ui.editor.nodes.Node;

public final class ExternalUtilities {

    private ExternalUtilities() {
    }

    /** The node's plug-in node, tied to the node and initialized; null when the node has none. */
    public static IExternalNode getExternalNodeReadyToOpen(Node node) {
        IExternalNode externalNode = node.getExternalNode();
        if (externalNode != null) {
            externalNode.setOriginalNode(node);
            externalNode.initialize();
        }
        return externalNode;
    }
}
