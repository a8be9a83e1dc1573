/*
 * Toolbar push button that asks the controller to build the multi-output model. Its enabled state
 * comes from whether the controller has a repeatable element model, its icon is looked up in the
 * plugin's image registry, and one localized label serves as its tool tip.
 */
package org.talend.transform.flattener.editor.multioutput.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerImages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.rem.REMController;

/**
 * Builds one model per output of the main model of a multi-output model, with their default pivots.
 */
public class BuildMultiOutputModelAction extends UpdatableAction {

    /**
     * Resolved once when the class loads, so every instance shares the label of the locale active
     * at that moment.
     */
    private static final String LABEL = Messages.getMessage("editor.multioutput.action.buildMultiOutputModel"); //$NON-NLS-1$

    private final REMController controller;

    public BuildMultiOutputModelAction(REMController controller) {
        // Empty text with the push-button style: the toolbar shows only the icon, and the label is
        // carried by the tool tip instead.
        super("", AS_PUSH_BUTTON); //$NON-NLS-1$
        this.controller = controller;
        setToolTipText(LABEL);
        // Computed here from controller.hasModel(), which is false while the controller's model is
        // null or is a multi-output model without a main model.
        setEnabled(getEnabledState());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor(TransformFlattenerImages.BUILD_MULTI_OUTPUT_MODEL);
    }

    @Override
    protected boolean getEnabledState() {
        return controller.hasModel();
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        // The controller builds this command's factory from the whole model rather than its main
        // model, and runs it only if the command reports itself runnable.
        controller.buildMultiOutputModel();
    }
}
