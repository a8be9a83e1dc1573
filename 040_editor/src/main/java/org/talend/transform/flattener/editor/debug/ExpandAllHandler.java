/*
 * Command handler that expands everything in the active debug view. The part must be an
 * IREMDebugView or the cast fails.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class ExpandAllHandler extends AbstractHandler {

    public static final String CMD_ID = "org.talend.transform.flattener.editor.debug.ExpandAllHandler"; //$NON-NLS-1$

    public Object execute(ExecutionEvent event) {
        IREMDebugView view = (IREMDebugView)HandlerUtil.getActivePart(event);
        view.expandAll();
        return null;
    }

}
