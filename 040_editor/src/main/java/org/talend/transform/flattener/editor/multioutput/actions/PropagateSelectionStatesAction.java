package org.talend.transform.flattener.editor.multioutput.actions;

import org.talend.transform.flattener.editor.TransformFlattenerImages;
import org.talend.transform.flattener.editor.multioutput.MultiOutputFlattenerEditor;

/**
 * Toolbar action of the multi-output editor: gives the outputs after the one shown its selection of the fields.
 */
public class PropagateSelectionStatesAction extends MultiOutputEditorAction {

    public PropagateSelectionStatesAction(MultiOutputFlattenerEditor editor) {
        super(editor, "editor.multioutput.action.propagateSelectionStates", TransformFlattenerImages.MULTI_PASTE); //$NON-NLS-1$
    }

    @Override
    protected boolean getEnabledState() {
        return editor.hasOutputs();
    }

    @Override
    public void run() {
        editor.propagateSelectionStatesToNextOutputs();
    }
}
