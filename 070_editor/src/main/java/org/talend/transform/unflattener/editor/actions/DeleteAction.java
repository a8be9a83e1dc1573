/*
 * Removes the selected nodes in one controller call, showing any controller error in an error
 * dialog. The action is available whenever the root is not selected.
 */
package org.talend.transform.unflattener.editor.actions;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflatteningModelController;
import org.talend.transform.unflattener.model.UnflatNode;

public class DeleteAction extends UnflatAction {

    private static final String TITLE = Messages.getMessage("unflattener.editor.action.delete.title"); //$NON-NLS-1$

    public DeleteAction(UnflatteningModelController controller) {
        super(controller, TITLE, IAction.AS_PUSH_BUTTON);
    }

    @Override
    protected boolean getEnabledState() {
        return !getController().isRootSelected();
    }

    @Override
    public void run() {

        try {
            List<UnflatNode> selectedNodes = getController().getSelectedNodes();
            // The whole selection goes over in a single call, as an array in list order, rather
            // than one call per node.
            getController().delete(selectedNodes.toArray(new UnflatNode[selectedNodes.size()]));
        } catch (UnflattenerException e) {
            displayErrorDialog(TITLE, e.getMessage());
        }

    }

}
