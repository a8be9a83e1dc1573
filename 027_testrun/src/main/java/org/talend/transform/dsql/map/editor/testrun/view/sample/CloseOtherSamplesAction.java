package org.talend.transform.dsql.map.editor.testrun.view.sample;

import org.eclipse.jface.action.Action;
import org.talend.transform.dsql.map.editor.testrun.Messages;

/**
 * <p>CloseOtherSamplesAction class.</p>
 *
 */
public class CloseOtherSamplesAction extends Action {

    /**
     * Label.
     */
    private static final String LABEL = Messages.getMessage("DsqlTestRunView.closeOtherSamples"); //$NON-NLS-1$

    /**
     * The sample data viewer
     */
    private SampleDataViewer viewer;
    
    /**
     * <p>Constructor for CloseOtherSamplesAction.</p>
     *
     * @param viewer a {@link org.talend.transform.dsql.map.editor.testrun.view.sample.SampleDataViewer} object.
     */
    public CloseOtherSamplesAction(SampleDataViewer viewer) {
        // The label doubles as the tooltip.
        super(LABEL, AS_PUSH_BUTTON);
        setToolTipText(LABEL);
        this.viewer = viewer;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        // The viewer decides which sample counts as current and is kept open.
        viewer.closeOthers();
    }

}
