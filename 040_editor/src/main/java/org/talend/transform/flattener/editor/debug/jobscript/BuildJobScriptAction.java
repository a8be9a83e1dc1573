/*
 * Push button that asks the debug view to build a job script. It is enabled only once the view
 * reports a built map; both the constructor and getEnabledState apply this test.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.debug.DebugAction;
import org.talend.transform.flattener.editor.debug.IREMDebugView;

public class BuildJobScriptAction extends DebugAction {

	private static final String LABEL = "Build Job Script"; //$NON-NLS-1$

	public BuildJobScriptAction(IREMDebugView view) {
		// The button text is empty; the label is used only as the tooltip.
		super(view, "", AS_PUSH_BUTTON); //$NON-NLS-1$
		setToolTipText(LABEL);
		setEnabled(view.hasBuiltMap());
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.flattener.newJobScript"); //$NON-NLS-1$
	}

	@Override
	protected boolean getEnabledState() {
		return getView().hasBuiltMap();
	}

	protected String getToolTipLabel() {
		return LABEL;
	}

	@Override
	public void run() {
		getView().buildJobScript();
	}

}
