/*
 * Toolbar push button that lets the user pick a workspace file as sample data for the test run. It
 * is enabled only while the view has a current map. run opens a single-selection resource dialog
 * over the workspace root, limited to files, and passes the first chosen file to the view. The
 * enabled and disabled states use the same image key.
 */
package org.talend.transform.dsql.map.editor.testrun.view;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;
import org.talend.transform.dsql.map.editor.testrun.DsqlTestRunActivator;
import org.talend.transform.dsql.map.editor.testrun.Messages;

public class SelectSampleDataAction extends TestRunViewAction {

	private static final String LABEL = Messages.getMessage("DsqlTestRunView.selectSampleData");
	
	public SelectSampleDataAction(DsqlTestRunView testRunView) {
		super(LABEL, Action.AS_PUSH_BUTTON, testRunView);
		setEnabled(testRunView.hasCurrentDsqlMap());
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return DsqlTestRunActivator.getImageDescriptor(
				"org.talend.transform.dsql.map.editor.images.testrun.sample"
		);
	}

	@Override
	protected boolean getEnabledState() {
		return getTestRunView().hasCurrentDsqlMap();
	}

	@Override
	protected String getToolTipLabel() {
		return LABEL;
	}

	@Override
	public void run() {
		// The false argument allows only one selection, and IResource.FILE limits the choices to
		// files, which is what makes the IFile cast below hold.
		FilteredResourcesSelectionDialog dialog = new FilteredResourcesSelectionDialog(
				getTestRunView().getSite().getShell(), false, 
				ResourcesPlugin.getWorkspace().getRoot(), IResource.FILE
		);
		int resultCode = dialog.open();
		// Cancelling the dialog leaves the view's sample data unchanged.
		if (resultCode == Window.OK) {
			Object[] result = dialog.getResult();
			// Only the first element is used, and an empty result adds nothing.
			if (result.length >= 1) {
				IFile selectedFile = (IFile) result[0];
				getTestRunView().addSampleDataFile(selectedFile);
			}
		}
	}
	
	@Override
	public ImageDescriptor getDisabledImageDescriptor() {
		return DsqlTestRunActivator.getImageDescriptor(
				"org.talend.transform.dsql.map.editor.images.testrun.sample"
		);
	}
}
