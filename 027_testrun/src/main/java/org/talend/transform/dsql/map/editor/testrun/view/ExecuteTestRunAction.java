/*
 * Toolbar push button that starts a test run through the view. Its enabled state mirrors the
 * view's canExecuteTestRun, and it supplies its own images for the enabled and disabled states.
 */
package org.talend.transform.dsql.map.editor.testrun.view;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.testrun.DsqlTestRunActivator;
import org.talend.transform.dsql.map.editor.testrun.Messages;

public class ExecuteTestRunAction extends TestRunViewAction {

	private static final String LABEL = Messages.getMessage("DsqlTestRunView.executeTestRun");
	
	public ExecuteTestRunAction(DsqlTestRunView testRunView) {
		super(LABEL, Action.AS_PUSH_BUTTON, testRunView);
		// Initial state only. getEnabledState repeats the same check when the state is refreshed.
		setEnabled(testRunView.canExecuteTestRun());
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DsqlTestRunActivator.getImageDescriptor(
				"org.talend.transform.dsql.map.editor.images.testrun.execute"
		);
	}

	@Override
	protected String getToolTipLabel() {
		return LABEL;
	}

	@Override
	public void run() {
		getTestRunView().executeTestRun();
	}

	@Override
	protected boolean getEnabledState() {
		return getTestRunView().canExecuteTestRun();
	}

	@Override
	public ImageDescriptor getDisabledImageDescriptor() {
		return DsqlTestRunActivator.getImageDescriptor(
				"org.talend.transform.dsql.map.editor.images.testrun.executedisabled"
		);
	}
}
