/*
 * Icon-only toolbar button that asks the editor to expand its tree. It starts disabled, carries a
 * localized tooltip and keeps a reference to the editor it acts on.
 */
package org.talend.transform.unflattener.editor.actions;

import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflattenerEditorPlugin;
import org.talend.transform.unflattener.editor.UnflatteningModelEditor;

public class ExpandAllAction extends UpdatableAction {

    private static final String LABEL = Messages.getMessage("unflattener.editor.action.expandAll.label"); //$NON-NLS-1$
    private UnflatteningModelEditor editor;

    public ExpandAllAction(UnflatteningModelEditor editor) {
        // The empty text keeps the button icon-only, with the label shown only as the tooltip.
        super("", AS_PUSH_BUTTON); //$NON-NLS-1$
        setEnabled(false);
        setToolTipText(LABEL);
        this.editor = editor;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return UnflattenerEditorPlugin.getImageDescriptor("org.talend.transform.unflattener.editor.images.expandAll"); //$NON-NLS-1$
    }

    @Override
    public void run() {
        editor.expandAll();
    }

    @Override
    protected String getToolTipLabel() {
        // Returns the fixed label regardless of the editor's state.
        return LABEL;
    }
}
