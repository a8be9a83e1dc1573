package org.talend.transform.flattener.editor.multioutput.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerImages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.multioutput.MultiOutputFlattenerEditor;

/**
 * Toolbar action of the multi-output editor: gives the output shown the selection of the fields copied.
 */
public class PasteSelectionStatesAction extends UpdatableAction {

    private static final String LABEL = Messages.getMessage("editor.multioutput.action.pasteSelectionStates"); //$NON-NLS-1$

    private final MultiOutputFlattenerEditor editor;

    public PasteSelectionStatesAction(MultiOutputFlattenerEditor editor) {
        super("", AS_PUSH_BUTTON); //$NON-NLS-1$
        this.editor = editor;
        setToolTipText(LABEL);
        setEnabled(getEnabledState());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor(TransformFlattenerImages.PASTE);
    }

    @Override
    protected boolean getEnabledState() {
        return editor.canPasteSelectionStates();
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        editor.pasteSelectionStates();
    }
}
