/*
 * Converts the item type of selected array or group-by nodes, making one controller call per node
 * path. The action is offered only when every selected node qualifies. A controller error stops
 * the loop and shows an error dialog.
 */
package org.talend.transform.unflattener.editor.actions;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflatteningModelController;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatNode.Type;

public class ConvertGroupbyArrayItemTypeAction extends UnflatAction {

    private static final String TITLE = Messages.getMessage("unflattener.editor.action.convertGroupbyArrayItemType.title"); //$NON-NLS-1$

    public ConvertGroupbyArrayItemTypeAction(UnflatteningModelController controller) {
        super(controller, TITLE, IAction.AS_PUSH_BUTTON);
    }

    @Override
    protected boolean getEnabledState() {
        if (getController().hasSelection()) {
            List<UnflatNode> selectedNodes = getController().getSelectedNodes();

            // Any single failing node disables the action: the root, a node with two or more
            // children, or a node whose type is neither ARRAY nor GROUP_BY.
            for (UnflatNode selectedNode : selectedNodes) {
                if (selectedNode.isRoot()) {
                    return false;
                }
                if (selectedNode.getChildrenSize() > 1 ||
                        (selectedNode.getType() != Type.ARRAY && selectedNode.getType() != Type.GROUP_BY)) {
                    return false;
                }

            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        try {
            List<UnflatNode> selectedNodes = getController().getSelectedNodes();
            for (UnflatNode selectedNode : selectedNodes) {
                // Nodes are converted in list order; if one throws, the later nodes are not
                // processed.
                getController().convertGroupbyArrayItemType(selectedNode.getPath());
            }

        } catch (UnflattenerException e) {
            displayErrorDialog(TITLE, e.getMessage());
        }

    }
}
