/*
 * A toolbar push button that closes every sample shown in a SampleDataViewer. The same localized
 * text is used as its label and its tooltip. Its enabled and disabled icons are looked up by key
 * from the plugin activator each time they are requested.
 */
package org.talend.transform.dsql.map.editor.testrun.view.sample;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.testrun.DsqlTestRunActivator;
import org.talend.transform.dsql.map.editor.testrun.Messages;

/**
 * <p>CloseAllSamplesAction class.</p>
 *
 */
public class CloseAllSamplesAction extends Action {

    /**
     * Label.
     */
    private static final String LABEL = Messages.getMessage("DsqlTestRunView.closeAllSamples"); //$NON-NLS-1$

    /**
     * The sample data viewer
     */
    private SampleDataViewer viewer;
    
    /**
     * <p>Constructor for CloseAllSamplesAction.</p>
     *
     * @param viewer a {@link org.talend.transform.dsql.map.editor.testrun.view.sample.SampleDataViewer} object.
     */
    public CloseAllSamplesAction(SampleDataViewer viewer) {
        // AS_PUSH_BUTTON makes this a plain button, not a toggle or a menu.
        super(LABEL, AS_PUSH_BUTTON);
        setToolTipText(LABEL);
        this.viewer = viewer;
    }

    /** {@inheritDoc} */
    @Override
    public ImageDescriptor getImageDescriptor() {

        return DsqlTestRunActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.testrun.closeAll"); //$NON-NLS-1$
    }
    
    /** {@inheritDoc} */
    @Override
    public void run() {
        // The constructor does not check the viewer, so a null viewer fails only when the action
        // runs.
        viewer.closeAll();
    }

    /** {@inheritDoc} */
    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        return DsqlTestRunActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.testrun.closeAlldisabled"); //$NON-NLS-1$
    }

}
