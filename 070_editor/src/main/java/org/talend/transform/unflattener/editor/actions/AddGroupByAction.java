/*
 * Adds a group-by node over the selected nodes via the controller. Several selected nodes prompt
 * for a name, suggested as the first node's original name plus a localized suffix. A single node
 * is grouped under its current name with no dialog. Any UnflattenerException from the controller
 * is shown in an error dialog under the action title.
 */
package org.talend.transform.unflattener.editor.actions;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflatteningModelController;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatNode.Type;

public class AddGroupByAction extends UnflatAction {

    private static final String TITLE = Messages.getMessage("unflattener.editor.action.addGroupby.title"); //$NON-NLS-1$
    private static final String GROUPBY_SUFFIXE = Messages.getMessage("unflattener.editor.action.addGroupby.suffix"); //$NON-NLS-1$
    private static final String DIALOG_LABAL_TEXT = Messages.getMessage("unflattener.editor.action.addGroupby.dialogLabal"); //$NON-NLS-1$

    public AddGroupByAction(UnflatteningModelController controller) {
        super(controller, TITLE, IAction.AS_PUSH_BUTTON);
    }

    @Override
    protected boolean getEnabledState() {
        // Enabled only when something is selected and the first selected node is a FIELD; the
        // types of the other selected nodes are not checked here.
        if (getController().hasSelection()) {
            List<UnflatNode> selectedNodes = getController().getSelectedNodes();
            if (selectedNodes.get(0).getType() != Type.FIELD) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        List<UnflatNode> selectedNodes = getController().getSelectedNodes();
        UnflatNode node = selectedNodes.get(0);
        try {
            if (selectedNodes.size() > 1) {
                // The suggestion uses the original name, while the single-node branch below uses
                // the current name.
                String text = node.getOriginalName() + GROUPBY_SUFFIXE;
                AddNewNodeDialog dialog = new AddNewNodeDialog(
                        Display.getCurrent().getActiveShell(),
                        TITLE, text, DIALOG_LABAL_TEXT);
                // Only an OK close applies the change; the typed name is passed with the whole
                // selection, as an array in list order.
                if (dialog.open() == Window.OK) {
                    String name = dialog.getName();
                    getController().addGroupby(name, selectedNodes.toArray(new UnflatNode[selectedNodes.size()]));
                }
            } else {
                getController().addGroupby(node.getName(), node);
            }
        } catch (UnflattenerException e) {
            displayErrorDialog(TITLE, e.getMessage());
        }
    }
}
