/*
 * Push-button action that asks the DSQL script editor controller to copy the whole script to the
 * clipboard, with a flag fixed at construction choosing the test-run variant and its label.
 */
package org.talend.transform.views.dsql.controller.debug;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.views.TransformViewPlugin;
import org.talend.transform.views.dsql.controller.DsqlScriptEditorController;
import org.talend.transform.views.dsql.controller.actions.DsqlControllerAction;

public class CopyFullScriptToClipboardAction extends DsqlControllerAction {

    private static final String LABEL = "Copy Full Script To Clipboard"; //$NON-NLS-1$
    private static final String LABEL_FOR_TEST_RUN = "Copy Full Script For Test Run"; //$NON-NLS-1$

    private boolean forTestRun;

    public CopyFullScriptToClipboardAction(DsqlScriptEditorController dsqlController, boolean forTestRun) {
        // The superclass always receives the plain label, so only the tooltip and getLabel reflect
        // the test-run mode.
        super(LABEL, DsqlControllerAction.AS_PUSH_BUTTON, dsqlController);
        this.forTestRun = forTestRun;

        // This must follow the field assignment, because getLabel reads forTestRun.
        setToolTipText(getLabel());
        this.setEnabled(true);
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformViewPlugin.getImageDescriptor("org.talend.transform.views.images.copy"); //$NON-NLS-1$
    }

    @Override
    protected String getToolTipLabel() {
        return getLabel();
    }

    @Override
    public void run() {
        getDsqlController().copyFullScriptToClipboard(this.forTestRun, true);
    }

    protected String getLabel() {
        // For example, a flag of true yields "Copy Full Script For Test Run".
        return forTestRun ? LABEL_FOR_TEST_RUN : LABEL;
    }
}
