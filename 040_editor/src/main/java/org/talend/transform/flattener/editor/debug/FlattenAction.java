/*
 * Debug-view action that flattens the model. It is enabled whenever the view has a model, and run
 * first computes the generated columns and then flattens.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;

public class FlattenAction extends DebugAction {

    private final static String LABEL =    
        "Flatten"; //$NON-NLS-1$

    public FlattenAction(IREMDebugView view) {
        super(view, "", 1); //$NON-NLS-1$
        setToolTipText(LABEL);
        setEnabled(view.hasModel());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.flattener.flatten"); //$NON-NLS-1$
    }

    @Override
    protected boolean getEnabledState() {
        return getView().hasModel();
    }

    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        // Runs the same column computation as ComputeColumnsAction, and does it before flatten.
        getView().computeGeneratedColumns();
        getView().flatten();
    }

}
