/*
 * Handles a command by asking the active debug view to lay out its sash form with the CENTER
 * layout.
 */
package org.talend.transform.flattener.editor.debug;

public class SashFormCenterLayoutHandler extends SashFormLayoutHandler {

	public static final String CMD_ID = "org.talend.transform.flattener.editor.debug2.SashFormCenterLayoutHandler"; //$NON-NLS-1$

	protected IREMDebugView.SashFormLayout getLayout() {
		return IREMDebugView.SashFormLayout.CENTER;
	}

}
