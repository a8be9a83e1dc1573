/*
 * Pastes the stored cut or copy contents through the controller and shows a paste icon. Enablement
 * follows the controller's canPaste answer. On failure it shows the error, then clears the stored
 * contents and refreshes the view.
 */
package org.talend.transform.unflattener.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflattenerEditorPlugin;
import org.talend.transform.unflattener.editor.UnflatteningModelController;

public class PasteAction extends UnflatAction {

    private static final String TITLE = Messages.getMessage("unflattener.editor.action.paste.title"); //$NON-NLS-1$

    public PasteAction(UnflatteningModelController controller) {
        super(controller, TITLE, IAction.AS_PUSH_BUTTON);
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return UnflattenerEditorPlugin.getImageDescriptor("org.talend.transform.unflattener.editor.images.paste"); //$NON-NLS-1$
    }

    @Override
    protected boolean getEnabledState() {
        return getController().canPaste();
    }

    @Override
    public void run() {
        try {
            getController().paste();
        } catch (UnflattenerException e) {
            displayErrorDialog(TITLE, e.getMessage());
            // Clearing runs only on failure and after the dialog closes; after a successful paste
            // the contents stay stored.
            getController().clearCutCopyContents();
            getController().refresh();
        }
    }

}
