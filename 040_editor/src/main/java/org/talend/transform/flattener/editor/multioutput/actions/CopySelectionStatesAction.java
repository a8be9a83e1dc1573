package org.talend.transform.flattener.editor.multioutput.actions;

import org.talend.transform.flattener.editor.TransformFlattenerImages;
import org.talend.transform.flattener.editor.multioutput.MultiOutputFlattenerEditor;

/**
 * Toolbar action of the multi-output editor: copies the selection of the fields of the output shown.
 */
public class CopySelectionStatesAction extends MultiOutputEditorAction {

    public CopySelectionStatesAction(MultiOutputFlattenerEditor editor) {
        super(editor, "editor.multioutput.action.copySelectionStates", TransformFlattenerImages.COPY); //$NON-NLS-1$
    }

    @Override
    protected boolean getEnabledState() {
        return editor.hasOutputs();
    }

    @Override
    public void run() {
        editor.copySelectionStates();
    }
}
