/*
 * Action that shows the test-run view for a DSQL map editor by supplying the view id, focus flag
 * and icon to the inherited open-view behaviour. The no-argument constructor starts without an
 * editor, and OpenAndExecuteTestRunViewAction sets one later through setEditorPart.
 */
package org.talend.transform.dsql.map.editor.testrun.view;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.dsql.map.editor.testrun.DsqlTestRunActivator;
import org.talend.transform.dsql.map.editor.testrun.Messages;
import org.talend.transform.dsql.map.editor.view.OpenDsqlMapEditorView;

public class OpenDsqlTestRunViewAction extends OpenDsqlMapEditorView {
	
	private static final String LABEL = Messages.getMessage("DsqlTestRunView.openTestRunView");
	
	public OpenDsqlTestRunViewAction() {
		this(null);
	}
	
	public OpenDsqlTestRunViewAction(DsqlMapEditorPart editorPart) {
		super(LABEL, editorPart);
		setToolTipText(LABEL);
		// Enabled from construction, even when no editor has been given yet.
		setEnabled(true);
	}

	@Override
	protected String getViewId() {
		return "org.talend.transform.testrun.view.TestRunView";
	}
	
	@Override
	protected boolean giveFocus() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DsqlTestRunActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.testrun.open");
	}

}
