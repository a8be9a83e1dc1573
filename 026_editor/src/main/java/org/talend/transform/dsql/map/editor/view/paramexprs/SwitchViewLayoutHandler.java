/*
 * Command handler that switches the layout of the parameter-expression definition view. It expects
 * the active part to be that view, and any other part makes the cast throw ClassCastException.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class SwitchViewLayoutHandler extends AbstractHandler {

	public static final String CMD_ID = "org.talend.transform.dsql.map.editor.view.paramexprs.switchLayout";

	@Override
	public Object execute(ExecutionEvent event) {
		DsqlParamExprDefinitionView view = (DsqlParamExprDefinitionView)HandlerUtil.getActivePart(event);
		view.switchLayout();
		return null;
	}
}
