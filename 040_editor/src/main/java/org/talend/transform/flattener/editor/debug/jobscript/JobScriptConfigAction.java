/*
 * Toolbar push button of a debug view that, when run, asks the view to open the job-script
 * configuration. It carries no text, shows LABEL as its tooltip with an image from the plugin, and
 * reports itself enabled in every state.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.debug.DebugAction;
import org.talend.transform.flattener.editor.debug.IREMDebugView;

public class JobScriptConfigAction extends DebugAction {
	
	private static final String LABEL = "Job Script Config";

	public JobScriptConfigAction(IREMDebugView view) {
		super(view, "", IAction.AS_PUSH_BUTTON);
		setToolTipText(LABEL);
		setEnabled(true);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.flattener.configJobScript");
	}

	@Override
	protected boolean getEnabledState() {
		return true;
	}

	protected String getToolTipLabel() {
		return LABEL;
	}

	public void run() {
		getView().configureJobScript();
	}
	
}
