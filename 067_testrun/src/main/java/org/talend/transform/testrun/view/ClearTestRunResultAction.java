/*
 * Push-button action in the test run view that clears the current result. Its enabled state
 * follows whether the view holds a result: the constructor sets it once, and getEnabledState
 * reports it again from the view. Running it delegates all the work to the view, and it supplies
 * its own images for the enabled and disabled looks.
 */
package org.talend.transform.testrun.view;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.testrun.Messages;
import org.talend.transform.testrun.TestRunActivator;

/**
 * Clear test run result action.
 */
public class ClearTestRunResultAction extends TestRunViewAction {

    /**
     * Resolved once when the class loads and shared by the action text and the tooltip.
     */
    private static final String LABEL = Messages.getMessage("TestRunView.clearResult");

    /**
     * Constructor.
     * 
     * @param testRunView test run view
     */
    public ClearTestRunResultAction(TestRunView testRunView) {
        super(LABEL, AS_PUSH_BUTTON, testRunView);
        // Sets the starting state from the same check getEnabledState uses, so a view with no
        // result shows the action disabled from the start.
        setEnabled(testRunView.hasTestRunResult());
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.action.Action#getImageDescriptor()
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return TestRunActivator.getImageDescriptor("org.talend.transform.testrun.images.clear");
    }

    /**
     * Provides enabled state.
     * 
     * @return <code>true</code> if enabled, <code>false</code> otherwise.
     */
    @Override
    protected boolean getEnabledState() {
        // Read from the view on each call instead of being cached, so the state follows results as
        // they are added or removed.
        return getTestRunView().hasTestRunResult();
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
        // Clearing is done by the view. This action holds no result data of its own.
        getTestRunView().clearTestRunResult();
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.action.Action#getDisabledImageDescriptor()
     */
    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        // Separate image key for the greyed-out look shown while no result exists.
        return TestRunActivator.getImageDescriptor("org.talend.transform.testrun.images.cleardisabled");
    }

}
