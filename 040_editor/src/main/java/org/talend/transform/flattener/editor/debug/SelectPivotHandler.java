/*
 * Handles a command by asking the active part to select a pivot. The active part must be an
 * IREMDebugView, or the cast throws ClassCastException.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class SelectPivotHandler extends AbstractHandler {

	public static final String CMD_ID = "org.talend.transform.flattener.editor.debug.SelectPivotHandler"; //$NON-NLS-1$

	public Object execute(ExecutionEvent event) {
		IREMDebugView view = (IREMDebugView) HandlerUtil.getActivePart(event);
		view.selectPivot();
		return null;
	}

}
