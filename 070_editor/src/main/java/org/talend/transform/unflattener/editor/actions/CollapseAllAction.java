/*
 * Toolbar button that asks the editor it was built with to collapse its tree. It has no text, only
 * an icon and a localized tooltip, and it starts disabled.
 */
package org.talend.transform.unflattener.editor.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflattenerEditorPlugin;
import org.talend.transform.unflattener.editor.UnflatteningModelEditor;

public class CollapseAllAction extends UpdatableAction {

    private static final String LABEL = Messages.getMessage("unflattener.editor.action.collapseAll.label"); //$NON-NLS-1$
    private UnflatteningModelEditor editor;

    public CollapseAllAction(UnflatteningModelEditor editor) {
        // The empty text keeps the button icon-only; the label appears only as the tooltip.
        super("", AS_PUSH_BUTTON); //$NON-NLS-1$
        setEnabled(false);
        setToolTipText(LABEL);
        this.editor = editor;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return UnflattenerEditorPlugin.getImageDescriptor("org.talend.transform.unflattener.editor.images.collapseAll"); //$NON-NLS-1$
    }

    @Override
    public void run() {
        editor.collapseAll();

    }

    @Override
    protected String getToolTipLabel() {
        // Returns the same fixed label whatever the editor's state.
        return LABEL;
    }
}
