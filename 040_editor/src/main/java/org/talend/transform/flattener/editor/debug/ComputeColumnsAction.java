/*
 * Debug-view action that asks the view to count the generated columns. Unlike the build actions,
 * it needs only a model and not a flattened one.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;

public class ComputeColumnsAction extends DebugAction {

    private final static String LABEL =    
        "Compute total number of generated columns"; //$NON-NLS-1$
    
    public ComputeColumnsAction(IREMDebugView view) {
        super(view, "", 1); //$NON-NLS-1$
        setToolTipText(LABEL);
        // Checks hasModel here and in getEnabledState, so the action is usable before any
        // flattening has happened.
        setEnabled(view.hasModel());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.flattener.computeColumns"); //$NON-NLS-1$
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
        getView().computeGeneratedColumns();
    }

}
