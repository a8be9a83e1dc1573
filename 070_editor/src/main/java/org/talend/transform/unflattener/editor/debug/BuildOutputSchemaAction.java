package org.talend.transform.unflattener.editor.debug;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflattenerEditorPlugin;
import org.talend.transform.unflattener.model.UnflatteningModel;

/**
 * Debug action that builds the output schema from the output model.
 */
public class BuildOutputSchemaAction extends DebugAction {

    /** The label */
    private static final String LABEL = Messages
            .getMessage("unflattener.editor.action.debug.buildOutputSchema.label");

    /**
     * Constructor.
     * 
     * @param unflattenerView
     *            the unflattener view
     */
    public BuildOutputSchemaAction(IUnflattenerDebugView unflattenerView) {
        super(unflattenerView, LABEL, 1);
        // The initial state is computed here, so the view, its editor and its output editor must
        // already be reachable during construction.
        setEnabled(hasOutputModel());
    }

    /**
     * @see com.valtano.gui.eclipse.UpdatableAction#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        return UnflattenerEditorPlugin
                .getImageDescriptor("org.talend.transform.unflattener.editor.images.buildOutputSchema");
    }

    /**
     * @see com.valtano.gui.eclipse.UpdatableAction#getEnabledState()
     */
    @Override
    protected boolean getEnabledState() {
        // Recomputed on every call, so the state follows the output model as it is set or cleared.
        return hasOutputModel();
    }

    /**
     * Returns true if there is an output model, false otherwise.
     * 
     * @return true if there is an output model, false otherwise
     */
    private boolean hasOutputModel() {
        // Only a null model disables the action; getEditor() and getOutputEditor() are
        // dereferenced without checks.
        UnflatteningModel model = getUnflattenerView().getEditor().getOutputEditor().getModel();
        if (model != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @see com.valtano.gui.eclipse.UpdatableAction#run()
     */
    public void run() {
        getUnflattenerView().buildOutputSchema();
    }

}
