/*
 * Command handler that empties every tab of the debug view by calling clear on the active part.
 */
package org.talend.transform.dsql.map.editor.view.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class ClearDsqlMapEditorDebugViewHandler extends AbstractHandler {

	public static final String CMD_ID = "org.talend.transform.dsql.map.editor.view.debug.clear";

	public ClearDsqlMapEditorDebugViewHandler() {
		super();
	}

	@Override
	public Object execute(ExecutionEvent event)  {
		// The active part must be a DsqlMapEditorDebugView; any other part makes this cast throw.
		DsqlMapEditorDebugView view = (DsqlMapEditorDebugView) HandlerUtil.getActivePart(event);
		view.clear();
		return null;
	}


}
