/*
 * Runs the controller's paste-as-sibling operation, with enablement taken from canPasteAsSibling.
 * A failure is handled like a plain paste: error dialog, stored contents cleared, view refreshed.
 */
package org.talend.transform.unflattener.editor.actions;

import org.eclipse.jface.action.IAction;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflatteningModelController;

public class PasteAsSiblingAction extends UnflatAction {

    private static final String TITLE = Messages.getMessage("unflattener.editor.action.pasteAsSibling.title"); //$NON-NLS-1$

    public PasteAsSiblingAction(UnflatteningModelController controller) {
        super(controller, TITLE, IAction.AS_PUSH_BUTTON);
    }

    @Override
    protected boolean getEnabledState() {
        return getController().canPasteAsSibling();
    }

    @Override
    public void run() {
        try {
            getController().pasteAsSibling();
        } catch (UnflattenerException e) {
            displayErrorDialog(TITLE, e.getMessage());
            // After a failure the stored contents are dropped; a successful paste keeps them.
            getController().clearCutCopyContents();
            getController().refresh();
        }
    }

}
