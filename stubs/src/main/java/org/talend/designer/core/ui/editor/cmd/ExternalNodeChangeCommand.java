// Stand-in for the host studio's ExternalNodeChangeCommand (org.talend.designer.core.ui.editor.cmd): applies what
// a plug-in's editor changed to its job node, undoably.
package org.talend.designer.core.ui.editor.cmd;

import org.eclipse.gef.commands.Command;
import org.talend.core.model.process.IExternalData;
import org.talend.core.model.process.IExternalNode;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.ui.editor.nodes.Node;

public class ExternalNodeChangeCommand extends Command {

    private final Node node;

    private final IExternalNode externalNode;

    private IExternalData oldData;

    /**
     * connectionsToRemove is ignored in this stub, so executing never removes a connection of the
     * node, unlike the studio's command, which drops the flagged connections.
     */
    public ExternalNodeChangeCommand(Node node, IExternalNode externalNode, boolean[] connectionsToRemove) {
        this.node = node;
        this.externalNode = externalNode;
    }

    @Override
    public void execute() {
        oldData = node.getExternalData();
        apply(externalNode.getExternalData());
    }

    @Override
    public void undo() {
        apply(oldData);
    }

    private void apply(IExternalData data) {
        if (node.getExternalNode() != null) {
            node.getExternalNode().setExternalData(data);
        }
        node.setPropertyValue(EParameterName.UPDATE_COMPONENTS.getName(), Boolean.TRUE);
        node.checkAndRefreshNode();
    }
}
