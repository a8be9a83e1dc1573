/*
 * Toolbar push button that asks the test-run view to copy its current result to the clipboard. It
 * is enabled only while the view has a result, and it shows a distinct image when disabled.
 */
package org.talend.transform.dsql.map.editor.testrun.view;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.testrun.DsqlTestRunActivator;
import org.talend.transform.dsql.map.editor.testrun.Messages;

public class CopyResultToClipboardAction extends TestRunViewAction {

	private static final String LABEL = Messages.getMessage("DsqlTestRunView.copyResultToClipboard");
	
	public CopyResultToClipboardAction(DsqlTestRunView testRunView) {
		super(LABEL, Action.AS_PUSH_BUTTON, testRunView);
		// Sets the initial state from the view. getEnabledState applies the same check on later
		// refreshes.
		setEnabled(testRunView.hasTestRunResult());
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DsqlTestRunActivator.getImageDescriptor(
				"org.talend.transform.dsql.map.editor.images.testrun.copy"
		);
	}

	@Override
	protected boolean getEnabledState() {
		return getTestRunView().hasTestRunResult();
	}

	@Override
	protected String getToolTipLabel() {
		return LABEL;
	}

	@Override
	public void run() {
		getTestRunView().copyTestRunResultToClipboard();
	}

	@Override
	public ImageDescriptor getDisabledImageDescriptor() {
		return DsqlTestRunActivator.getImageDescriptor(
				"org.talend.transform.dsql.map.editor.images.testrun.copydisabled"
		);
	}
}
