/*
 * Check-box action that shows or hides the holder's parameterized-expression editor. It keeps its
 * check mark in step with the holder's visibility and is always enabled.
 */
package org.talend.transform.dsql.script.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.script.editor.DsqlScriptEditorActivator;
import org.talend.transform.dsql.script.editor.DsqlScriptEditorHolder;
import org.talend.transform.dsql.script.editor.Messages;

public class ShowHideParamExprEditorAction extends AbstractDsqlScriptEditorHolderAction {
	
	public static final String LABEL = Messages.getMessage("DsqlScriptEditorAction.paramExpr.label");

	public ShowHideParamExprEditorAction(DsqlScriptEditorHolder holder) {
		super(LABEL, IAction.AS_CHECK_BOX, holder);
		setToolTipText(LABEL);
		// Enabled from the start, matching getEnabledState, which always returns true.
		setEnabled(true);
		// The initial check mark mirrors the holder's current visibility.
		setChecked(holder.isParamExprEditorVisible());
	}

	@Override
	protected boolean getCheckedState() {
		return getHolder().isParamExprEditorVisible();
	}

	@Override
	protected boolean getEnabledState() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DsqlScriptEditorActivator.getImageDescriptor("org.talend.transform.dsql.script.editor.images.parameterizedExpression");
	}

	@Override
	protected String getToolTipLabel() {
		return LABEL;
	}

	@Override
	public void run() {
		// Flips visibility, then reads it back from the holder rather than inverting the check
		// mark. The mark thus shows what the holder reports.
		getHolder().setParamExprEditorVisible(! getHolder().isParamExprEditorVisible());
		setChecked(getCheckedState());
		setToolTipText(getToolTipLabel());
	}

	@Override
	public void update() {
		// Besides enablement, update also resyncs the check mark, so it follows visibility changes
		// made elsewhere.
		super.update();
		setChecked(getCheckedState());
	}

}
