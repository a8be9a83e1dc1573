/*
 * Push-button action that copies the full DSQL script to the clipboard by calling the controller
 * with two flags fixed at construction. The same flags choose the label, which is also used as the
 * tooltip.
 */
package org.talend.transform.views.dsql.controller.actions;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.views.TransformViewPlugin;
import org.talend.transform.views.dsql.controller.DsqlScriptEditorController;
import org.talend.transform.views.dsql.controller.Messages;

public class CopyFullScriptToClipboardAction extends DsqlControllerAction {

	private static final String LABEL = Messages.getMessage("DsqlScriptEditorController.copyFullScriptToClipboard"); //$NON-NLS-1$
	private static final String LABEL_FOR_DEBUG = Messages.getMessage("DsqlScriptEditorController.copyFullScriptToClipboardForDebug"); //$NON-NLS-1$
	private static final String LABEL_FOR_TEST_RUN_DEBUG = Messages.getMessage("DsqlScriptEditorController.copyFullScriptToClipboardForTestRunDebug"); //$NON-NLS-1$
	
	private boolean forTestRun;
	private boolean withAnnotationsAndComments;
	
	public CopyFullScriptToClipboardAction(DsqlScriptEditorController dsqlController, boolean forTestRun, boolean withAnnotationsAndComments) {
		// The text passed to the superclass is always the plain label; only the tooltip set below
		// reflects the flags.
		super(LABEL, AS_PUSH_BUTTON, dsqlController);
		this.forTestRun = forTestRun;
		this.withAnnotationsAndComments = withAnnotationsAndComments;
		// This must come after the field assignments because getLabel reads both flags; before
		// them, both would still be false.
		setToolTipText(getLabel());
		setEnabled(true);
	}
	
	@Override
	public ImageDescriptor getImageDescriptor() {
        return TransformViewPlugin.getImageDescriptor("org.talend.transform.views.images.copy"); //$NON-NLS-1$
	}

	@Override
	protected String getToolTipLabel() {
		return getLabel();
	}
	
	@Override
	public void run() {
		getDsqlController().copyFullScriptToClipboard(forTestRun, withAnnotationsAndComments);
	}
	
	/**
	 * The test-run flag takes precedence over the annotations flag: (true, any) gives the test-run
	 * debug label, (false, true) the debug label, and (false, false) the plain label.
	 */
	protected String getLabel() {
		return (forTestRun)
			?LABEL_FOR_TEST_RUN_DEBUG
			:(withAnnotationsAndComments)
			?LABEL_FOR_DEBUG
			:LABEL;
	}

}
