/*
 * Base command handler. On execute it casts the active part to IREMDebugView and lays out that
 * view's sash form with the layout the subclass returns from getLayout.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class SashFormLayoutHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) {
        // An active part that is not an IREMDebugView makes this cast fail.
        IREMDebugView view = (IREMDebugView) HandlerUtil.getActivePart(event);
        view.layoutSashForm(getLayout());
        return null;
    }

    protected abstract IREMDebugView.SashFormLayout getLayout();

}
