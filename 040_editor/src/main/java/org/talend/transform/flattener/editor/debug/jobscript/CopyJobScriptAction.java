/*
 * Push button that asks the debug view to copy its job script. It is enabled only once the view
 * reports a built script; both the constructor and getEnabledState apply this test.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.debug.DebugAction;
import org.talend.transform.flattener.editor.debug.IREMDebugView;

public class CopyJobScriptAction extends DebugAction {

	private static final String LABEL = "Copy Job Script"; //$NON-NLS-1$

	public CopyJobScriptAction(IREMDebugView view) {
		// The button text is empty; the label is used only as the tooltip.
		super(view, "", AS_PUSH_BUTTON); //$NON-NLS-1$
		setToolTipText(LABEL);
		setEnabled(getView().hasBuiltJobScript());
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.copy"); //$NON-NLS-1$
	}

	@Override
	protected boolean getEnabledState() {
		return getView().hasBuiltJobScript();
	}

	protected String getToolTipLabel() {
		return LABEL;
	}

	@Override
	public void run() {
		getView().copyJobScript();
	}

}
