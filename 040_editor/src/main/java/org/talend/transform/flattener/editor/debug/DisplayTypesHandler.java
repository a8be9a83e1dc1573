/*
 * Command handler that toggles whether types are shown in the active debug view. It needs that
 * view as the active part because of the cast.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class DisplayTypesHandler extends AbstractHandler {

    public static final String CMD_ID = "org.talend.transform.flattener.editor.debug.DisplayTypesHandler"; //$NON-NLS-1$

    public Object execute(ExecutionEvent event) {
        IREMDebugView view = (IREMDebugView) HandlerUtil.getActivePart(event);
        view.switchDisplayTypes();
        return null;
    }

}
