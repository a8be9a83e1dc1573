/*
 * Push-button action that starts a test run through the view. Its enabled state comes from the
 * view's canExecuteTestRun: the constructor sets it once and getEnabledState reports it again. run
 * only delegates, so what executing means and where the output goes are decided by the view.
 */
package org.talend.transform.testrun.view;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.testrun.Messages;
import org.talend.transform.testrun.TestRunActivator;

/**
 * Execute test run action.
 */
public class ExecuteTestRunAction extends TestRunViewAction {

    /**
     * Shared text for the action and its tooltip, read once from the message bundle.
     */
    private static final String LABEL = Messages.getMessage("TestRunView.executeTestRun");

    /**
     * Constructor.
     * 
     * @param testRunView test run view
     */
    public ExecuteTestRunAction(TestRunView testRunView) {
        super(LABEL, AS_PUSH_BUTTON, testRunView);
        // Uses the same test as getEnabledState, so a view that cannot run a test shows the action
        // disabled right away.
        setEnabled(testRunView.canExecuteTestRun());
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.action.Action#getImageDescriptor()
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return TestRunActivator.getImageDescriptor("org.talend.transform.testrun.images.execute");
    }

    /**
     * Provides enabled state.
     * 
     * @return <code>true</code> if enabled, <code>false</code> otherwise.
     */
    @Override
    protected boolean getEnabledState() {
        // Asked of the view each time, so the state follows changes to the view's run readiness.
        return getTestRunView().canExecuteTestRun();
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
        // The view performs the run. This action adds no checks of its own, so the action's
        // enabled state is the only guard shown here.
        getTestRunView().executeTestRun();
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.action.Action#getDisabledImageDescriptor()
     */
    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        // Image used while running is not allowed.
        return TestRunActivator.getImageDescriptor("org.talend.transform.testrun.images.executedisabled");
    }

}
