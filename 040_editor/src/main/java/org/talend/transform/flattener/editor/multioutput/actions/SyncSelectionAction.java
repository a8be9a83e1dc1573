/*
 * Check-box action that switches the editor's synchronized selection on or off. The box starts
 * from the editor's current setting, and each run passes the new checked state back to the editor.
 */
package org.talend.transform.flattener.editor.multioutput.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.TransformFlattenerImages;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.multioutput.MultiOutputFlattenerEditor;

/**
 * Check box of the multi-output editor: whether the selections of its two trees follow each other.
 */
public class SyncSelectionAction extends UpdatableAction {

    private static final String LABEL = Messages.getMessage("editor.multioutput.action.syncSelection"); //$NON-NLS-1$

    private final MultiOutputFlattenerEditor editor;

    public SyncSelectionAction(MultiOutputFlattenerEditor editor) {
        // With the JFace check-box style, the contribution item updates the checked state before
        // calling run, so isChecked inside run already holds the value the user just chose.
        super("", AS_CHECK_BOX); //$NON-NLS-1$
        this.editor = editor;
        setToolTipText(LABEL);
        // Copies the editor's current flag so the box opens in the matching state; unlike the push
        // buttons, no enabled state is computed here.
        setChecked(editor.isSelectionSynchronized());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return TransformFlattenerPlugin.getImageDescriptor(TransformFlattenerImages.SYNC_KEY);
    }

    @Override
    protected String getToolTipLabel() {
        return LABEL;
    }

    @Override
    public void run() {
        editor.setSelectionSynchronized(isChecked());
    }
}
