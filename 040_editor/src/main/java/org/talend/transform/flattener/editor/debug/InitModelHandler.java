/*
 * Eclipse command handler that calls initModel on the active part, which must be an IREMDebugView.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class InitModelHandler extends AbstractHandler {

    public static final String CMD_ID = "org.talend.transform.flattener.editor.debug.InitModelHandler";

    @Override
    public Object execute(ExecutionEvent event) {
        IREMDebugView view = (IREMDebugView) HandlerUtil.getActivePart(event);
        view.initModel();
        // No result value is returned from this command.
        return null;
    }

}
