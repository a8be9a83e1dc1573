/*
 * Push button that starts test monitoring in the debug view. Unlike the model-based actions, it is
 * enabled both at construction and in getEnabledState, and its label is a fixed English string.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;

public class TestMonitoringAction extends DebugAction {

	private static final String LABEL = "Test Monitoring"; //$NON-NLS-1$

	public TestMonitoringAction(IREMDebugView view) {
		super(view, "", AS_PUSH_BUTTON); //$NON-NLS-1$
		setToolTipText(LABEL);
		setEnabled(true);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.flattener.test.monitor"); //$NON-NLS-1$
	}

	@Override
	protected boolean getEnabledState() {
		return true;
	}

	protected String getToolTipLabel() {
		return LABEL;
	}

	@Override
	public void run() {
		getView().testMonitoring();
	}

}
