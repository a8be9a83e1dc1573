/*
 * Command handler that empties the test-run debug view: it casts the workbench's active part to
 * that view, so the view must be the active part, and then calls its clear method.
 */
package org.talend.transform.dsql.map.editor.testrun.view.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public class ClearDsqlTestRunDebugViewHandler extends AbstractHandler {

    public static final String CMD_ID = "org.talend.transform.dsql.map.editor.testrun.view.debug.clear";

    @Override
    public Object execute(ExecutionEvent event) {
        DsqlTestRunDebugView view = (DsqlTestRunDebugView) HandlerUtil.getActivePart(event);
        view.clear();
        return null;
    }

}
