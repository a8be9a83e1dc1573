/*
 * Cuts the current selection through the controller and shows a cut icon. The action is
 * unavailable while the root is selected. Any UnflattenerException is reported in an error dialog
 * under the action title.
 */
package org.talend.transform.unflattener.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflattenerEditorPlugin;
import org.talend.transform.unflattener.editor.UnflatteningModelController;

public class CutAction extends UnflatAction {

    private static final String TITLE = Messages.getMessage("unflattener.editor.action.cut.title"); //$NON-NLS-1$

    public CutAction(UnflatteningModelController controller) {
        super(controller, TITLE, IAction.AS_PUSH_BUTTON);
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return UnflattenerEditorPlugin.getImageDescriptor("org.talend.transform.unflattener.editor.images.cut"); //$NON-NLS-1$
    }

    @Override
    protected boolean getEnabledState() {
        // Same rule as copy and delete: disabled when the root is among the selection.
        return !getController().isRootSelected();
    }

    @Override
    public void run() {

        try {
            // No nodes are passed in; the controller acts on its own current selection.
            getController().cut();
        } catch (UnflattenerException e) {
            displayErrorDialog(TITLE, e.getMessage());
        }
    }

}
