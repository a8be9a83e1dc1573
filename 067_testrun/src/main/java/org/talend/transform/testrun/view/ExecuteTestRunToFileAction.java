/*
 * Push-button action that runs the test and writes output to the file system instead of the view.
 * It shares the run-readiness check with the plain execute action. Its text changes between a file
 * wording and a folder wording depending on whether the view's test run context is multi-output.
 * run delegates to the view's executeTestRunToFile.
 */
package org.talend.transform.testrun.view;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.testrun.Messages;
import org.talend.transform.testrun.TestRunActivator;
import org.talend.transform.testrun.context.TestRunContext;

/**
 * Execute test run to file action.
 */
public class ExecuteTestRunToFileAction extends TestRunViewAction {

    /**
     * Wording for a single output target, used whenever the context is missing or not
     * multi-output.
     */
    private static final String LABEL_TO_FILE = Messages.getMessage("TestRunView.executeTestRunToFile");

    /**
     * Wording used when the context produces several outputs, since those go to a folder.
     */
    private static final String LABEL_TO_FOLDER = Messages.getMessage("TestRunView.executeTestRunToFolder");

    /**
     * Constructor.
     * 
     * @param testRunView test run view
     */
    public ExecuteTestRunToFileAction(TestRunView testRunView) {
        // The static helper must pick the label before super runs, because the label is fixed when
        // the action is built. Example: a multi-output context at construction gives the folder
        // wording.
        super(getLabel(testRunView), AS_PUSH_BUTTON, testRunView);
        setEnabled(testRunView.canExecuteTestRun());
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.action.Action#getImageDescriptor()
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return TestRunActivator.getImageDescriptor("org.talend.transform.testrun.file.images.execute");
    }

    /**
     * Provides enabled state.
     * 
     * @return <code>true</code> if enabled, <code>false</code> otherwise.
     */
    @Override
    protected boolean getEnabledState() {
        return getTestRunView().canExecuteTestRun();
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.talend.transform.testrun.view.TestRunViewAction#getToolTipLabel()
     */
    @Override
    protected String getToolTipLabel() {
        // Recomputed from the current context on every call, so the tooltip can switch between
        // file and folder wording even though the action text chosen at construction stays the
        // same.
        return getLabel(this.getTestRunView());
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        // The view handles the run and where its output is written.
        getTestRunView().executeTestRunToFile();
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.action.Action#getDisabledImageDescriptor()
     */
    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        return TestRunActivator.getImageDescriptor("org.talend.transform.testrun.file.images.execute.disabled");
    }

    /**
     * Static so it can be called from the constructor before the instance is ready. A null context
     * gives the file label.
     */
    private static String getLabel(TestRunView testRunView) {
        TestRunContext testRunContext = testRunView.getTestRunContext();
        // Both conditions must hold to get the folder label. A context that is null or
        // single-output gets the file label.
        return testRunContext != null && testRunContext.isMultiOutput() ? LABEL_TO_FOLDER
                : LABEL_TO_FILE;
    }
}
