/*
 * Command handler that asks the currently active debug view to initialize its model.
 */
package org.talend.transform.unflattener.editor.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class InitModelHandler extends AbstractHandler {

    /** The cmd id */
    public static final String CMD_ID = "org.talend.transform.unflattener.editor.debug.InitModelHandler";

    /**
     * Initializes the model of the active debug view.
     */
    public Object execute(ExecutionEvent event) {
        // The active part must implement IUnflattenerDebugView, or this cast throws
        // ClassCastException.
        IUnflattenerDebugView view = (IUnflattenerDebugView) HandlerUtil.getActivePart(event);
        view.initModel();

        // The command yields no result.
        return null;
    }
}
