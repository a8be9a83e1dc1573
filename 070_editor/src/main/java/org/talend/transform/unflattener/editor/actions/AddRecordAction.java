/*
 * Creates a record node around the selected nodes through the controller. Unlike the array and
 * group-by actions, it always prompts for the name, even for one node. The suggestion is the first
 * node's original name plus a localized suffix. Controller errors appear in an error dialog under
 * the action title.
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

public class AddRecordAction extends UnflatAction {

    private static final String TITLE = Messages.getMessage("unflattener.editor.action.addRecord.title"); //$NON-NLS-1$
    private static final String DIALOG_LABAL_TEXT = Messages.getMessage("unflattener.editor.action.addRecord.dialogLabal"); //$NON-NLS-1$
    private static final String RECORD_SUFFIXE = Messages.getMessage("unflattener.editor.action.addRecord.suffix"); //$NON-NLS-1$

    public AddRecordAction(UnflatteningModelController controller) {
        super(controller, TITLE, IAction.AS_PUSH_BUTTON);
    }

    @Override
    protected boolean getEnabledState() {
        // Enabled unless the controller reports the root as part of the selection.
        return !getController().isRootSelected();
    }

    @Override
    public void run() {
        List<UnflatNode> selectedNodes = getController().getSelectedNodes();
        UnflatNode node = selectedNodes.get(0);
        try {
            String text = node.getOriginalName() + RECORD_SUFFIXE;
            AddNewNodeDialog dialog = new AddNewNodeDialog(
                    Display.getCurrent().getActiveShell(),
                    TITLE, text, DIALOG_LABAL_TEXT);
            // Nothing changes when the dialog is cancelled; on OK the entered name and all
            // selected nodes, as an array in list order, go to the controller.
            if (dialog.open() == Window.OK) {
                String recordName = dialog.getName();
                getController().addRecord(recordName, selectedNodes.toArray(new UnflatNode[selectedNodes.size()]));
            }
        } catch (UnflattenerException e) {
            displayErrorDialog(TITLE, e.getMessage());
        }
    }
}
