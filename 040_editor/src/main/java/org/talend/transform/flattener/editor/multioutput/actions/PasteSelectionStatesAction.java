package org.talend.transform.flattener.editor.multioutput.actions;

import org.talend.transform.flattener.editor.TransformFlattenerImages;
import org.talend.transform.flattener.editor.multioutput.MultiOutputFlattenerEditor;

/**
 * Toolbar action of the multi-output editor: gives the output shown the selection of the fields copied.
 */
public class PasteSelectionStatesAction extends MultiOutputEditorAction {

    public PasteSelectionStatesAction(MultiOutputFlattenerEditor editor) {
        super(editor, "editor.multioutput.action.pasteSelectionStates", TransformFlattenerImages.PASTE); //$NON-NLS-1$
    }

    @Override
    protected boolean getEnabledState() {
        return editor.canPasteSelectionStates();
    }

    @Override
    public void run() {
        editor.pasteSelectionStates();
    }
}
