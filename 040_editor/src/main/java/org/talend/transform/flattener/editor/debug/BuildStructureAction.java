/*
 * Debug-view toolbar action that asks the view to build the flattened structure. Like the map
 * action, it is enabled only while the view has a flattened model.
 */
package org.talend.transform.flattener.editor.debug;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;

public class BuildStructureAction extends DebugAction {
    
    private final static String LABEL =    
        "Build Flattened Structure"; //$NON-NLS-1$

    public BuildStructureAction(IREMDebugView view) {
        super(view, "", 1); //$NON-NLS-1$
        setToolTipText(LABEL);
        // Sets the enabled state once at construction; getEnabledState gives the same answer each
        // time the state is re-evaluated.
        setEnabled(view.hasFlattenedModel());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor("org.talend.transform.flattener.editor.images.flattener.newFlatStruct"); //$NON-NLS-1$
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
       // Building is left entirely to the view.
       getView().buildStructure();
    }

}
