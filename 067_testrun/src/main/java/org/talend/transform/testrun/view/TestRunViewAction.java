package org.talend.transform.testrun.view;

import com.valtano.gui.eclipse.UpdatableAction;

/**
 * Base of the actions of the test run view: they read their state from the view.
 */
public abstract class TestRunViewAction extends UpdatableAction {

    private TestRunView testRunView;

    protected TestRunViewAction(String text, int style, TestRunView testRunView) {
        super(text, style);
        this.testRunView = testRunView;
    }

    protected TestRunView getTestRunView() {
        return testRunView;
    }
}
