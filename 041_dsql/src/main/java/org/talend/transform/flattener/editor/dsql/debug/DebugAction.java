/*
 * The base of the debug-view toolbar actions. It keeps the IREMDebugView given at construction, so
 * subclasses can query its state for enablement and forward run() to it.
 */
package org.talend.transform.flattener.editor.dsql.debug;

import com.valtano.gui.eclipse.UpdatableAction;

public abstract class DebugAction extends UpdatableAction {

    /**
     * Set once in the constructor and never reassigned.
     */
    private IREMDebugView view;


    protected DebugAction(final IREMDebugView view, final String text, final int style) {
        super(text, style);
        this.view = view;
    }

    /**
     * Returns the related view.
     *
     * @return the related view.
     */
    protected IREMDebugView getView() {
        return view;
    }

}
