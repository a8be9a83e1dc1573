/*
 * Command handler that casts the active workbench part to IREMDebugView and calls its selectPivot,
 * returning null as the command result.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class SelectPivotHandler extends AbstractHandler {

    public static final String CMD_ID = "org.talend.transform.flattener.editor.dsql.debug.SelectPivotHandler";

    @Override
    public Object execute(ExecutionEvent event) {
        // An active part that is not an IREMDebugView makes this cast fail.
        IREMDebugView view = (IREMDebugView) HandlerUtil.getActivePart(event);
        view.selectPivot();

        return null;
    }

}
