/*
 * Push-button action that, when run, asks the script editor controller it was built with to create
 * the input context hierarchy; it shows a localized label and the views plugin's export image.
 */
package org.talend.transform.views.dsql.controller.debug;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.views.TransformViewPlugin;
import org.talend.transform.views.dsql.controller.DsqlScriptEditorController;
import org.talend.transform.views.dsql.controller.Messages;
import org.talend.transform.views.dsql.controller.actions.DsqlControllerAction;

public class CreateInputContextHierarchyAction extends DsqlControllerAction {

    private static final String LABEL = Messages.getMessage("DsqlScriptEditorController.createInputContextHierarchy"); //$NON-NLS-1$

    public CreateInputContextHierarchyAction (DsqlScriptEditorController dsqlController) {
        super(LABEL, Action.AS_PUSH_BUTTON, dsqlController);
    }

    @Override
    public ImageDescriptor getImageDescriptor () {
        return TransformViewPlugin.getImageDescriptor("org.talend.transform.views.images.export"); //$NON-NLS-1$
    }

    @Override
    public void run () {
        // The controller comes from the base action, which keeps the instance passed to the
        // constructor; this action holds no state of its own.
        getDsqlController().createInputContextHierarchy();
    }

}
