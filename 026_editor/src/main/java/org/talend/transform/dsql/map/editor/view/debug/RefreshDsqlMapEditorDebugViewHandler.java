/*
 * Command handler that refreshes every tab of the debug view by calling refresh on the active
 * part.
 */
package org.talend.transform.dsql.map.editor.view.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class RefreshDsqlMapEditorDebugViewHandler extends AbstractHandler {

	public static final String CMD_ID = "org.talend.transform.dsql.map.editor.view.debug.refresh";

	public RefreshDsqlMapEditorDebugViewHandler() {
		super();
	}

	@Override
	public Object execute(ExecutionEvent event)  {
		// The active part must be a DsqlMapEditorDebugView; any other part makes this cast throw.
		DsqlMapEditorDebugView view = (DsqlMapEditorDebugView) HandlerUtil.getActivePart(event);
		view.refresh();
		return null;
	}

}
