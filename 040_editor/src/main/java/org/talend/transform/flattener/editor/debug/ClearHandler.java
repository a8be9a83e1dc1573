/*
 * Command handler that clears everything in the debug view. The active part is cast to
 * IREMDebugView, so invoking it elsewhere throws ClassCastException.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class ClearHandler extends AbstractHandler {
    
    public static final String CMD_ID = "org.talend.transform.flattener.editor.debug.ClearHandler"; //$NON-NLS-1$

    public Object execute(ExecutionEvent event) {
        IREMDebugView view = (IREMDebugView)HandlerUtil.getActivePart(event);
        view.clearAll();
        return null;
    }

}
