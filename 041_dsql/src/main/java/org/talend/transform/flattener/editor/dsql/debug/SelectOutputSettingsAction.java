/*
 * Push-button debug action, with a localized tooltip and a plugin image, that asks the view to
 * select output settings when run. It is enabled only while the view has a model.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;

public class SelectOutputSettingsAction extends DebugAction {

    private static final String LABEL = Messages.getMessage("editor.multioutput.action.autoOutputSettings", new Object[0]); //$NON-NLS-1$

    public SelectOutputSettingsAction(IREMDebugView view) {
        // The label is empty, so the button shows only its image and the text appears only as the
        // tooltip.
        super(view, "", IAction.AS_PUSH_BUTTON); //$NON-NLS-1$

        setToolTipText(LABEL);
        // The enabled state at creation uses the same hasModel check that getEnabledState makes
        // later.
        setEnabled(view.hasModel());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.func");
    }

    @Override
    protected boolean getEnabledState() {
        return getView().hasModel();
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        getView().selectOutputSettings();
    }

}
