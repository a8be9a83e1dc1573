package org.talend.transform.dsql.map.editor.testrun.view;

import com.valtano.gui.eclipse.UpdatableAction;

/**
 * <p>Abstract TestRunViewAction class.</p>
 *
 */
public abstract class TestRunViewAction extends UpdatableAction {
    
    /**
     * The test run view instance
     */
    private DsqlTestRunView testRunView;
    
    /**
     * <p>Constructor for TestRunViewAction.</p>
     *
     * @param text a {@link java.lang.String} object.
     * @param style a int.
     * @param testRunView a {@link org.talend.transform.dsql.map.editor.testrun.view.DsqlTestRunView} object.
     */
    protected TestRunViewAction(String text, int style, DsqlTestRunView testRunView) {
        super(text, style);
        // Kept for subclasses through getTestRunView(). It is not checked for null.
        this.testRunView = testRunView; 
    }

    /**
     * <p>Getter for the field <code>testRunView</code>.</p>
     *
     * @return a {@link org.talend.transform.dsql.map.editor.testrun.view.DsqlTestRunView} object.
     */
    protected DsqlTestRunView getTestRunView() {
        return testRunView;
    }
}
