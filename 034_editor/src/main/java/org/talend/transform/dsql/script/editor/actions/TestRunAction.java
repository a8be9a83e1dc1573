/*
 * Push-button action that asks the holder to test-run the script. It is enabled only while the
 * holder reports that a test run is possible, and it has separate icons for the enabled and
 * disabled states.
 */
package org.talend.transform.dsql.script.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.script.editor.DsqlScriptEditorActivator;
import org.talend.transform.dsql.script.editor.DsqlScriptEditorHolder;
import org.talend.transform.dsql.script.editor.Messages;

public class TestRunAction extends AbstractDsqlScriptEditorHolderAction {
	
	public static final String LABEL = Messages.getMessage("DsqlScriptEditorAction.testRun.label");

	public TestRunAction(DsqlScriptEditorHolder holder) {
		super(LABEL, IAction.AS_PUSH_BUTTON, holder);
		// Sets the initial enablement before any update call, using the same check as
		// getEnabledState.
		setEnabled(getHolder().canTestRun());
		setToolTipText(LABEL);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DsqlScriptEditorActivator.getImageDescriptor("org.talend.transform.dsql.script.editor.images.test.run");
	}

	@Override
	public ImageDescriptor getDisabledImageDescriptor() {
		return DsqlScriptEditorActivator.getImageDescriptor("org.talend.transform.dsql.script.editor.images.test.run.disabled");
	}

	@Override
	public void run() {
		// Does not re-check canTestRun here; it relies on the action being disabled when a test
		// run is not possible.
		getHolder().testRun();
	}
	
	@Override
	protected boolean getEnabledState() {
		return getHolder().canTestRun();
	}

	@Override
	protected String getToolTipLabel() {
		return LABEL;
	}
}
