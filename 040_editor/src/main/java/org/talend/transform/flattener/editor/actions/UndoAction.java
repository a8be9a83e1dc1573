/*
 * An undo push button that delegates to the controller's undo history. It shows no text, only an
 * icon, with a separate disabled icon. It is enabled while the controller can undo, and its
 * tooltip names the pending undo step when there is one.
 */
package org.talend.transform.flattener.editor.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.rem.REMController;

public class UndoAction extends REMAction {

	/**
	 * Fixed identifier that getId returns.
	 */
	public static final String ID =  "org.talend.transform.flattener.editor.actions.undo"; //$NON-NLS-1$

	private static final String LABEL = Messages.getMessage("editor.rem.action.undo"); //$NON-NLS-1$
	
	public UndoAction(REMController controller) {
		// Empty text leaves only the image on the button; the label goes to the tooltip instead.
		super(controller, "", AS_PUSH_BUTTON); //$NON-NLS-1$
		setEnabled(getController().canUndo());
		setToolTipText(LABEL);
	}

	public String getId() {
		return ID;
	}
	
	@Override
	public ImageDescriptor getImageDescriptor() {
		return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.undo"); //$NON-NLS-1$
	}

	@Override
	public ImageDescriptor getDisabledImageDescriptor() {
		return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.undo.disabled"); //$NON-NLS-1$
	}
	
	@Override
	public void run() {
		getController().undo();
	}

	@Override
	protected boolean getEnabledState() {
		return getController().canUndo();
	}
	
	@Override
	protected String getToolTipLabel() {
		if (getController().canUndo()) {
			return Messages.getMessage("editor.rem.action.undoDetail", getController().getUndoLabel()); //$NON-NLS-1$
		} else {
			return LABEL;
		}
	}
}
