/*
 * Push-button debug action, shown as an image with a fixed "Test Monitoring" tooltip, that calls
 * the view's testMonitoring when run. It does not depend on any model state: it is enabled at
 * creation, and getEnabledState always returns true.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;

public class TestMonitoringAction extends DebugAction {

    private static final String LABEL = "Test Monitoring";

    public TestMonitoringAction(IREMDebugView view) {
        super(view, "", IAction.AS_PUSH_BUTTON);

        setToolTipText(LABEL);
        setEnabled(true);
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.flattener.test.monitor");
    }

    @Override
    protected boolean getEnabledState() {
        return true;
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        getView().testMonitoring();
    }

}
