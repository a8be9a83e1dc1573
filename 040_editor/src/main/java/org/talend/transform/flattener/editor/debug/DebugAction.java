/*
 * Base class for debug-view actions. It keeps the view they act on so that subclasses can reach it
 * from run and from their enabled-state checks.
 */
package org.talend.transform.flattener.editor.debug;

import com.valtano.gui.eclipse.UpdatableAction;

public abstract class DebugAction extends UpdatableAction {
    
    private IREMDebugView view;

    protected DebugAction(IREMDebugView view, String text, int style) {
        super(text, style);
        this.view = view;
    }

   protected IREMDebugView getView() {
        return view;
    }
}
