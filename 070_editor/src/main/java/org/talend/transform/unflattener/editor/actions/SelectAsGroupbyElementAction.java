/*
 * Makes a single selected field the group-by element of the ancestor returned by
 * getGroupByTypeParent, passing the field's path to the controller. The action is offered only for
 * exactly one FIELD that has such an ancestor. That field's original path must also differ from
 * the ancestor's current group-by path. Controller errors are shown in an error dialog under the
 * action title.
 */
package org.talend.transform.unflattener.editor.actions;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflatteningModelController;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatNode.Type;
import org.talend.transform.unflattener.model.internal.UnflatNodeImpl;

public class SelectAsGroupbyElementAction extends UnflatAction {

    private static final String TITLE = Messages.getMessage("unflattener.editor.action.SelectAsGroupbyElem.title"); //$NON-NLS-1$

    public SelectAsGroupbyElementAction(UnflatteningModelController controller) {
        super(controller, TITLE, IAction.AS_PUSH_BUTTON);
    }

    @Override
    protected boolean getEnabledState() {
        if (getController().hasSelection()) {
            List<UnflatNode> selectedNodes = getController().getSelectedNodes();

            if (selectedNodes.size() != 1 || selectedNodes.get(0).getType() != Type.FIELD) {
                return false;
            }
            // getGroupByTypeParent is called through the UnflatNodeImpl type, so the selected node
            // must be that class or the cast throws ClassCastException.
            UnflatNodeImpl selectedNode = (UnflatNodeImpl) selectedNodes.get(0);
            UnflatNode ancestorGroupby = selectedNode.getGroupByTypeParent();
            // Compares the ancestor's group-by path with the field's original path, not its
            // current one; a match means the field is already the group-by element.
            if ((ancestorGroupby == null) || ancestorGroupby.getGroupByPath().equals(selectedNode.getOriginalPath())) {
                return false;
            }
            return true;
        }

        return false;
    }

    @Override
    public void run() {
        List<UnflatNode> selectedNodes = getController().getSelectedNodes();
        UnflatNode node = selectedNodes.get(0);
        try {
            getController().selectAsGroupbyElement(node.getPath());
        } catch (UnflattenerException e) {
            displayErrorDialog(TITLE, e.getMessage());
        }
    }
}
