/*
 * Action that asks the current test run context to show a given map element, on the input or the
 * output side. Each instance holds one element path and side, fixed when it is built. At run time
 * it looks up the context from the view's active extension and active editor, and does nothing if
 * there is none.
 */
package org.talend.transform.testrun.view;

import org.talend.transform.testrun.Messages;
import org.talend.transform.testrun.context.TestRunContext;

/**
 * Go to map element action.
 */
public class GoToMapElementAction extends TestRunViewAction {

    private static final String LABEL = Messages.getMessage("TestRunView.goToMapElem");

    /**
     * Path handed to the context unchanged; it is not checked here.
     */
    private String mapElementPath;

    /**
     * Tells the context which side the path belongs to: true means the input side.
     */
    private boolean input;

    /**
     * Constructor.
     * 
     * @param mapElementPath map element path
     * @param input <code>true</code> if input, <code>false</code> otherwise
     */
    public GoToMapElementAction(TestRunView testRunView, String mapElementPath, boolean input) {
        super(LABEL, AS_PUSH_BUTTON, testRunView);
        this.mapElementPath = mapElementPath;
        this.input = input;
        // Sets the tooltip directly, because this class does not override getToolTipLabel.
        setToolTipText(LABEL);
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        // The context is fetched again on every run, so the action targets whichever editor is
        // active at click time, not the one active when it was built.
        TestRunContext testRunContext = getTestRunView().getActiveExtension().getTestRunContext(
                getTestRunView().getActiveEditor());
        // With no context for the active editor, the click does nothing.
        if (testRunContext != null) {
            testRunContext.goToMapElement(mapElementPath, input);
        }
    }

}
