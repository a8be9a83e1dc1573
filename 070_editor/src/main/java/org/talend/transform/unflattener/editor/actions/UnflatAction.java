package org.talend.transform.unflattener.editor.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflatteningModelController;

/**
 * Base for editor actions that work on an UnflatteningModelController; subclasses decide
 * enablement through getEnabledState().
 */
public abstract class UnflatAction extends UpdatableAction {

    /** The controller */
    private UnflatteningModelController controller;

    /** Error dialog title */
    private static final String ERROR_TITLE = Messages.getMessage("unflattener.editor.errorDialog.title");

    /**
     * Constructs a new action.
     * 
     * @param controller
     *            the controller
     * @param text
     *            the text of the action
     * @param style
     *            the style
     */
    protected UnflatAction(UnflatteningModelController controller, String text, int style) {
        super(text, style);
        this.controller = controller;
    }

    /**
     * Returns the controller.
     * 
     * @return the controller
     */
    protected UnflatteningModelController getController() {
        return controller;
    }

    /**
     * @see com.valtano.gui.eclipse.UpdatableAction#isEnabled()
     */
    public boolean isEnabled() {
        // Always recomputed from getEnabledState() rather than a stored flag, so values passed to
        // setEnabled() are not what this returns.
        return getEnabledState();
    }

    /**
     * @see com.valtano.gui.eclipse.UpdatableAction#displayErrorDialog(java.lang.String, java.lang.String)
     */
    @Override
    protected void displayErrorDialog(String title, String errorMsg) {
        
        // The shared error title is appended to the caller's title, separated by a single space.
        super.displayErrorDialog(title + " " + ERROR_TITLE, errorMsg);
    }

}
