/*
 * Toolbar push button that copies the script view's text to the clipboard. It is enabled only
 * while the view holds a script, and it does nothing when the view is not linked to a map editor.
 */
package org.talend.transform.dsql.map.editor.view.script;

import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.Messages;

public class CopyScriptToClipboardAction extends UpdatableAction {

    private DsqlScriptView dsqlScriptView;
    public static final String LABEL = Messages.getMessage("DsqlScriptView.copyScriptToClipboard");

    protected CopyScriptToClipboardAction(DsqlScriptView dsqlScriptView) {
        super(LABEL, Action.AS_PUSH_BUTTON);
        this.dsqlScriptView = dsqlScriptView;
        setToolTipText(LABEL);
        // Just set it, don't wait for it to be fired
        setEnabled(getEnabledState());
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.copy");
    }

    protected String getToolTipLabel() {
        return LABEL;
    }

    /**
     * Enabled only while the view has a script to copy; the constructor uses this for the initial
     * state.
     */
    protected boolean getEnabledState() {
        return dsqlScriptView.hasDsqlScript();
    }

    @Override
    public void run() {
        // An unlinked view has no editor context, so the click is ignored.
        if (!dsqlScriptView.isLinkedToDsqlMapEditor()) {
            return;
        }

        dsqlScriptView.copyScriptToClipboard();
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.copydisabled");
    }
}
