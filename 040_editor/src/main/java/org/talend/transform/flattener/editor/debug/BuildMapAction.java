/*
 * Debug-view toolbar action that asks the view to build the flattening map. It is usable only
 * while the view reports a flattened model.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;

public class BuildMapAction extends DebugAction {

    private final static String LABEL =    
        "Build Flattening Map"; //$NON-NLS-1$

    public BuildMapAction(IREMDebugView view) {
        // The text is empty, so the action shows its icon with LABEL only as a tooltip.
        super(view, "", 1); //$NON-NLS-1$
        setToolTipText(LABEL);
        // Sets the starting enabled state from the view; getEnabledState repeats the same check
        // when the state is evaluated again.
        setEnabled(view.hasFlattenedModel());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.flattener.newFlatMap"); //$NON-NLS-1$
    }

    @Override
    protected boolean getEnabledState() {
        return getView().hasFlattenedModel();
    }

    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        // The action holds no state of its own and leaves all the work to the view.
        getView().buildMap();
    }

}
