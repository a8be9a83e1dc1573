/*
 * A command handler that clears everything shown in the active debug view.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class ClearHandler extends AbstractHandler {

    public static final String CMD_ID = "org.talend.transform.flattener.editor.dsql.debug.ClearHandler";


    @Override
    public Object execute(final ExecutionEvent event) {
        // Assumes the active part is an IREMDebugView; any other part throws ClassCastException
        // here.
        final IREMDebugView view = (IREMDebugView) HandlerUtil.getActivePart(event);
        view.clearAll();
        return null;
    }
}
