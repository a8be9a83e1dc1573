/*
 * Tool-bar push button with a localized tooltip that asks the debug view to select output
 * settings. It is enabled only while the view has a model; the constructor checks this once, and
 * getEnabledState repeats the same test.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;

public class SelectOutputSettingsAction extends DebugAction {

	private static final String LABEL = Messages.getMessage("editor.multioutput.action.autoOutputSettings" ); //$NON-NLS-1$

	public SelectOutputSettingsAction(IREMDebugView view) {
		// The button text is empty because the label is set as the tooltip instead.
		super(view, "", AS_PUSH_BUTTON); //$NON-NLS-1$
		setToolTipText(LABEL);
		setEnabled(view.hasModel());
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.func"); //$NON-NLS-1$
	}

	@Override
	protected boolean getEnabledState() {
		return getView().hasModel();
	}

	protected String getToolTipLabel() {
		return LABEL;
	}

	@Override
	public void run() {
		getView().selectOutputSettings();
	}

}
