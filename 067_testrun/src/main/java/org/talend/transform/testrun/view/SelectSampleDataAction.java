/*
 * Action that lets the user pick a workspace file and passes it to the view as sample data. It is
 * enabled only while the view is linked to its preferred editor and has an active extension; the
 * constructor applies that rule once and getEnabledState applies it again. run opens a
 * single-selection workspace dialog limited to files and hands the first chosen file to the view's
 * addOrReplaceSampleDataFile.
 */
package org.talend.transform.testrun.view;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;
import org.talend.transform.testrun.Messages;
import org.talend.transform.testrun.TestRunActivator;

/**
 * Select sample data action.
 */
public class SelectSampleDataAction extends TestRunViewAction {

    private static final String LABEL = Messages.getMessage("TestRunView.selectSampleData");

    /**
     * Constructor.
     * 
     * @param testRunView test run view
     */
    public SelectSampleDataAction(TestRunView testRunView) {
        super(LABEL, AS_PUSH_BUTTON, testRunView);

        // Calls the overload with the view passed in directly, so the starting state comes from
        // the constructor argument.
        setEnabled(getEnabledState(testRunView));
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.action.Action#getImageDescriptor()
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return TestRunActivator.getImageDescriptor("org.talend.transform.testrun.images.sample");
    }

    /**
     * Provides enabled state.
     * 
     * @return <code>true</code> if enabled, <code>false</code> otherwise.
     */
    @Override
    protected boolean getEnabledState() {
        // Delegates to the overload with the stored view, keeping both call sites on one rule.
        return getEnabledState(getTestRunView());
    }

    /**
     * Both conditions are required. A view that is unlinked, or linked but with no active
     * extension, keeps the action disabled.
     */
    protected boolean getEnabledState(TestRunView testRunView) {
        // Disable select sample data when view is not linked to active editor
        if (testRunView.isLinkedToPreferredEditor() && testRunView.hasActiveExtension()) {
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.testrun.view.TestRunViewAction#getToolTipLabel()
     */
    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        // The second argument false limits the dialog to a single selection. The root is the whole
        // workspace, and IResource.FILE keeps folders and projects out of the list.
        FilteredResourcesSelectionDialog dialog = new FilteredResourcesSelectionDialog(getTestRunView().getSite()
                .getShell(), false, ResourcesPlugin.getWorkspace().getRoot(), IResource.FILE);
        int resultCode = dialog.open();
        // Cancelling or closing the dialog leaves the view's sample data untouched.
        if (resultCode == Dialog.OK) {
            Object[] result = dialog.getResult();
            // Even with single selection, the result is checked for being non-empty before index 0
            // is read. Only the first entry is used.
            if (result.length >= 1) {
                // The cast relies on the FILE type mask, which means only files can be returned.
                IFile selectedFile = (IFile) result[0];

                // The view decides whether this file is added as new sample data or replaces
                // existing data.
                getTestRunView().addOrReplaceSampleDataFile(selectedFile);
            }
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.action.Action#getDisabledImageDescriptor()
     */
    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        // Returns the same image key as getImageDescriptor, so this class supplies no separate
        // disabled image.
        return TestRunActivator.getImageDescriptor("org.talend.transform.testrun.images.sample");
    }

}
