/*
 * Toolbar checkbox that toggles whether the script view stays synchronised with the DSQL map.
 * Check state and tooltip are both derived from the view's flag after each toggle. While
 * synchronised the tooltip shows the unsync label, naming what the next click would do; otherwise
 * it shows the sync label.
 */
package org.talend.transform.dsql.map.editor.view.script;

import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.Messages;

public class SynchronizeDsqlScriptAction extends UpdatableAction {

    private DsqlScriptView dsqlScriptView;

    public static final String LABEL_SYNC = Messages.getMessage("DsqlScriptView.sync");

    public static final String LABEL_UNSYNC = Messages.getMessage("DsqlScriptView.unsync");

    public SynchronizeDsqlScriptAction(DsqlScriptView dsqlScriptView) {
        // Starts with the sync label as text and tooltip, whatever the view's state.
        super(LABEL_SYNC, AS_CHECK_BOX);
        this.dsqlScriptView = dsqlScriptView;
        setToolTipText(LABEL_SYNC);
        setEnabled(true);
        // Check mark starts in step with the view's flag.
        setChecked(dsqlScriptView.isDsqlMapSynchronized());
    }

    protected boolean getCheckedState() {
        return dsqlScriptView.isDsqlMapSynchronized();
    }

    protected boolean getEnabledState() {
        return true;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.sync");
    }

    @Override
    protected String getToolTipLabel() {
        // Example: when the view is synchronised the tooltip is the unsync label, since clicking
        // would turn synchronisation off.
        return dsqlScriptView.isDsqlMapSynchronized() ? LABEL_UNSYNC : LABEL_SYNC;
    }

    @Override
    public void run() {
        // Flips the view's flag, then re-reads it so check mark and tooltip match the view.
        dsqlScriptView.setDsqlMapSynchronized(!dsqlScriptView.isDsqlMapSynchronized());
        setChecked(getCheckedState());
        setToolTipText(getToolTipLabel());
    }

}
