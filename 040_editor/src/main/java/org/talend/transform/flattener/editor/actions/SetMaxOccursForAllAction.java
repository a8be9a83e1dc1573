/*
 * A push-button action that asks for one max-occurs limit and applies it to the whole model
 * through the controller. It is enabled only while the controller has a model. run opens
 * SetMaxOccursDialog with the descendants checkbox hidden and passes the chosen limit on only when
 * the user confirms with OK.
 */
package org.talend.transform.flattener.editor.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.rem.REMController;

public class SetMaxOccursForAllAction extends REMAction {

    /**
     * Resolved once when the class loads and shared by every instance; getToolTipText returns it
     * as well.
     */
    private final static String TOOLTIP = Messages.getMessage("editor.rem.action.setLimitForAll.tooltip"); //$NON-NLS-1$
    
    public SetMaxOccursForAllAction(REMController controller) {
        super(controller, Messages.getMessage("editor.rem.action.setLimitForAll"), AS_PUSH_BUTTON); //$NON-NLS-1$
        // The initial enabled state comes from the same check that getEnabledState makes later.
        setEnabled(getEnabledState(controller));
        setToolTipText(TOOLTIP);
    }

    @Override
    public String getToolTipText() {
        return TOOLTIP;
    }
    
    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.setMaxOccursAll"); //$NON-NLS-1$
    }

    @Override
    protected boolean getEnabledState() {
        return getEnabledState(getController());
    }
    
    private boolean getEnabledState(REMController controller) {
        return controller.hasModel();
    }

    @Override
    public void run() {
        SetMaxOccursDialog dialog = new SetMaxOccursDialog(Display.getCurrent().getActiveShell()
                , Messages.getMessage("editor.rem.action.dialog.setLimitForAll")); //$NON-NLS-1$
        // Descendants is preset to false and its checkbox hidden, so the dialog shows only the
        // limit; the flag is not read afterwards.
        dialog.setDescendants(false);
        dialog.setShowDescendants(false);
        // Cancel leaves the model untouched; only OK forwards the limit.
        if (dialog.open() == Window.OK) {
            int limit = dialog.getMaxOccurs();
            getController().setMaxOccursForAll(limit);
        }
    }
}
