/*
 * Handles a command by asking the active debug view to lay out its sash form with the RIGHT
 * layout.
 */
package org.talend.transform.flattener.editor.debug;

public class SashFormRightLayoutHandler extends SashFormLayoutHandler {

	public static final String CMD_ID = "org.talend.transform.flattener.editor.debug2.SashFormRightLayoutHandler"; //$NON-NLS-1$

	protected IREMDebugView.SashFormLayout getLayout() {
		return IREMDebugView.SashFormLayout.RIGHT;
	}

}
