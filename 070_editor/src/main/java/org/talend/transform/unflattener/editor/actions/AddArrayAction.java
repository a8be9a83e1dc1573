/*
 * Wraps selected tree nodes into a new array node through the controller. With several nodes
 * selected, the user names the array in an AddNewNodeDialog. The dialog is seeded with the first
 * node's name plus a localized suffix. With one node selected, the array takes that node's name
 * without asking. Controller failures are shown in an error dialog titled with the action title.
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

public class AddArrayAction extends UnflatAction {

    private static final String TITLE = Messages.getMessage("unflattener.editor.action.addArray.title"); //$NON-NLS-1$
    private static final String ARRAY_SUFFIXE = Messages.getMessage("unflattener.editor.action.addArray.suffix"); //$NON-NLS-1$
    private static final String DIALOG_LABAL_TEXT = Messages.getMessage("unflattener.editor.action.addArray.dialogLabal"); //$NON-NLS-1$

    public AddArrayAction(UnflatteningModelController controller) {
        super(controller, TITLE, IAction.AS_PUSH_BUTTON);
    }

    @Override
    protected boolean getEnabledState() {
        // Enabled whenever the controller reports that the root is not among the selection.
        return !getController().isRootSelected();
    }

    @Override
    public void run() {
        List<UnflatNode> selectedNodes = getController().getSelectedNodes();
        // The first selected node supplies either the suggested array name or the direct one.
        UnflatNode node = selectedNodes.get(0);
        try {
            if (selectedNodes.size() > 1) {
                String text = node.getName() + ARRAY_SUFFIXE;
                AddNewNodeDialog dialog = new AddNewNodeDialog(
                        Display.getCurrent().getActiveShell(),
                        TITLE, text, DIALOG_LABAL_TEXT);
                // Cancelling the dialog leaves the model untouched; only an OK close sends the
                // typed name and the whole selection.
                if (dialog.open() == Window.OK) {
                    String arrayName = dialog.getName();
                    getController().addArray(arrayName, selectedNodes.toArray(new UnflatNode[selectedNodes.size()]));
                }
            } else {
                getController().addArray(node.getName(), node);
            }
        } catch (UnflattenerException e) {
            displayErrorDialog(TITLE, e.getMessage());
        }
    }
}
