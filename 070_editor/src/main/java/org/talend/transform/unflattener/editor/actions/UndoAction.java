/*
 * Toolbar action that undoes the latest change through the shared UnflatteningModelController. The
 * controller's canUndo drives both the enabled state and the tooltip, and the tooltip also carries
 * the controller's undo label when an undo is available.
 */
package org.talend.transform.unflattener.editor.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflattenerEditorPlugin;
import org.talend.transform.unflattener.editor.UnflatteningModelController;

/**
 * Action for undoing latest change.
 */
public class UndoAction extends UnflatAction {

    /** The id */
    public static final String ID = "org.talend.transform.unflattener.editor.actions.undo";

    /** The label */
    private static final String LABEL = Messages.getMessage("unflattener.editor.action.undo.label");

    public UndoAction(UnflatteningModelController controller) {
        // The text is empty, so LABEL reaches the user only through the tooltip.
        super(controller, "", 1);
        // Starts disabled because nothing can be undone yet.
        setEnabled(false);
        setToolTipText(LABEL);
    }

    /**
     * @see com.valtano.gui.eclipse.UpdatableAction#getId()
     */
    public String getId() {
        return ID;
    }

    /**
     * @see UpdatableAction#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        return UnflattenerEditorPlugin.getImageDescriptor("org.talend.transform.unflattener.editor.images.undo");
    }

    /**
     * @see UpdatableAction#getDisabledImageDescriptor()
     */
    public ImageDescriptor getDisabledImageDescriptor() {
        return UnflattenerEditorPlugin.getImageDescriptor("org.talend.transform.unflattener.editor.images.undo.disabled");
    }

    /**
     * this will undo the latest operation
     * 
     * @see UpdatableAction#run()
     */
    public void run() {
        getController().undo();
    }

    /**
     * @see UpdatableAction#getEnabledState()
     */
    @Override
    protected boolean getEnabledState() {
        // Asks the controller each time, so the state follows the undo history with no cached
        // flag.
        return getController().canUndo();
    }

    /**
     * @see UpdatableAction#getToolTipLabel()
     */
    protected String getToolTipLabel() {
        // The tooltip names the pending step; for example, an undo label "Add node" gives LABEL
        // followed by ": Add node".
        if (getController().canUndo()) {
            return LABEL + ": " + getController().getUndoLabel();
        } else {
            // With nothing to undo, the tooltip shows only the bare label.
            return LABEL;
        }
    }

}
