/*
 * Runs the clear command: the handler takes the active workbench part from the execution event,
 * treats it as the DSQL script editor debug view and clears its contents.
 */
package org.talend.transform.dsql.script.editor.view.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;
import org.talend.transform.dsql.script.editor.view.DsqlScriptEditorDebugView;

/**
 * This handler clears the contents of the DSQL script editor debug view
 */
public class ClearViewHandler extends AbstractHandler {

    /**
     * Command identifier that binds this handler to the clear command.
     */
    public static final String CMD_ID = "org.talend.transform.dsql.script.editor.view.clear"; //$NON-NLS-1$

    /**
     * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute( final ExecutionEvent event ) {
        // The cast throws ClassCastException if the active part is any other kind of part.
        final DsqlScriptEditorDebugView view = ( DsqlScriptEditorDebugView )HandlerUtil.getActivePart( event );
        view.clear();
        // Returns null because the command produces no result value.
        return null;
    }

}
