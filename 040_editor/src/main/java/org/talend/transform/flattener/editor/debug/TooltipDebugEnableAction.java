/*
 * Check-box button tied to the debug view's tooltip-debug flag. run flips the flag and then sets
 * the check from the view, and update does the same, so the check follows the view's flag rather
 * than the button's own state. The tooltip names what a click would do.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;

/**
 * Check-box button that toggles tooltip debugging in the view.
 */
public class TooltipDebugEnableAction extends DebugAction {

	private static final String LABEL_ENABLE = "Enable Tooltip Debug"; //$NON-NLS-1$
	private static final String LABEL_DISABLE = "Disable Tooltip Debug"; //$NON-NLS-1$

	public TooltipDebugEnableAction(IREMDebugView view) {
		super(view, "", AS_CHECK_BOX); //$NON-NLS-1$
		setToolTipText(LABEL_ENABLE);
		setEnabled(true);
		setChecked(getView2().isTooltipDebugEnabled());
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.flattener.test.monitor"); //$NON-NLS-1$
	}

	protected boolean getCheckedState() {
		return getView2().isTooltipDebugEnabled();
	}

	@Override
	protected boolean getEnabledState() {
		return true;
	}

	protected String getToolTipLabel() {
		// When debugging is on, the tooltip offers to disable it, and when it is off, it offers to
		// enable it.
		return getView2().isTooltipDebugEnabled() ? LABEL_DISABLE : LABEL_ENABLE;
	}

	@Override
	public void run() {
		getView2().setTooltipDebugEnabled(!getView2().isTooltipDebugEnabled());
		// The check is read back from the view after the toggle, not taken from the button.
		setChecked(getCheckedState());
	}

	@Override
	public void update() {
		super.update();
		setChecked(getCheckedState());
	}

	private IREMDebugView getView2() {
		return getView();
	}

}
