package org.talend.transform.unflattener.editor.debug;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflattenerEditorPlugin;

/**
 * Debug action that builds the output structure from the current output schema.
 */
public class BuildOutputStructureAction extends DebugAction {

    /** The label */
    private static final String LABEL = Messages
            .getMessage("unflattener.editor.action.debug.buildOutputStructure.label");

    /**
     * Constructor.
     * 
     * @param unflattenerView
     *            the unflattener view
     */
    public BuildOutputStructureAction(IUnflattenerDebugView unflattenerView) {
        super(unflattenerView, LABEL, 1);
    }

    /**
     * @see com.valtano.gui.eclipse.UpdatableAction#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        return UnflattenerEditorPlugin
                .getImageDescriptor("org.talend.transform.unflattener.editor.images.buildOutputStructure");
    }

    /**
     * @see com.valtano.gui.eclipse.UpdatableAction#getEnabledState()
     */
    @Override
    protected boolean getEnabledState() {
        // Delegates to the private overload with the current view, so enablement is evaluated on
        // every call.
        return getEnabledState(getUnflattenerView());
    }

    /**
     * Returns true if the action should be enabled, false otherwise.
     * 
     * @param unflattenerView
     *            the unflattener view
     * 
     * @return true if the action should be enabled, false otherwise
     */
    private boolean getEnabledState(IUnflattenerDebugView unflattenerView) {
        // Same condition as BuildOutputMapAction: enabled only once the view has an output schema.
        return unflattenerView.hasOutputSchema();
    }

    /**
     * @see com.valtano.gui.eclipse.UpdatableAction#run()
     */
    public void run() {
        // No enablement check is made here; the enabled state gates it.
        getUnflattenerView().buildOutputStructure();
    }

}
