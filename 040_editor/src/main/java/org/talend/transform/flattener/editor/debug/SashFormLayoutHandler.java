/*
 * Base command handler. execute passes the layout returned by each subclass's getLayout to the
 * active debug view.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class SashFormLayoutHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) {
		// The active part must implement IREMDebugView; if it does not, the cast throws
		// ClassCastException.
		IREMDebugView view = (IREMDebugView) HandlerUtil.getActivePart(event);
		view.layoutSashForm(getLayout());
		return null;
	}

	protected abstract IREMDebugView.SashFormLayout getLayout();

}
