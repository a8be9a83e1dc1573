/*
 * Command handler that casts the active part to IREMDebugView and asks it to load the model; the
 * active part must be such a view or the cast fails.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class InitModelHandler extends AbstractHandler {
    
    public static final String CMD_ID = "org.talend.transform.flattener.editor.dsql.debug.InitModelHandler";
    
    @Override
    public Object execute(ExecutionEvent event) {
        IREMDebugView view = (IREMDebugView) HandlerUtil.getActivePart(event);
        view.initModel();
        return null;
    }
}
