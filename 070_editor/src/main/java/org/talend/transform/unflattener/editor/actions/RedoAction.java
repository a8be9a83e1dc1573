/*
 * Icon-only toolbar action that calls the controller's redo, with enablement following canRedo. It
 * exposes a fixed ID and separate enabled and disabled icons. Its tooltip names the pending redo
 * step when there is one.
 */
package org.talend.transform.unflattener.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflattenerEditorPlugin;
import org.talend.transform.unflattener.editor.UnflatteningModelController;

public class RedoAction extends UnflatAction {

    public static final String ID = "org.talend.transform.unflattener.editor.actions.redo"; //$NON-NLS-1$
    private static final String LABEL = Messages.getMessage("unflattener.editor.action.redo.label"); //$NON-NLS-1$

    public RedoAction(UnflatteningModelController controller) {
        super(controller, "", IAction.AS_PUSH_BUTTON); //$NON-NLS-1$
        // Starts disabled with empty text, so only the icon and tooltip show until enablement is
        // recomputed.
        setEnabled(false);
        setToolTipText(LABEL);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return UnflattenerEditorPlugin.getImageDescriptor("org.talend.transform.unflattener.editor.images.redo"); //$NON-NLS-1$
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        return UnflattenerEditorPlugin
                .getImageDescriptor("org.talend.transform.unflattener.editor.images.redo.disabled"); //$NON-NLS-1$
    }

    @Override
    public void run() {
        getController().redo();
    }

    @Override
    protected boolean getEnabledState() {
        return getController().canRedo();
    }

    @Override
    protected String getToolTipLabel() {
        // With LABEL "Redo" and a controller redo label of "Delete", the tooltip reads "Redo:
        // Delete"; when canRedo is false it is just LABEL.
        if (getController().canRedo()) {
            return LABEL + ": " + getController().getRedoLabel(); //$NON-NLS-1$
        }

        return LABEL;
    }
}
