/*
 * Push button that asks the script view to refresh, passing true. It enables itself once at
 * construction, and its image changes when it is disabled.
 */
package org.talend.transform.dsql.map.editor.view.script;

import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.Messages;

/**
 * An action to refresh the script view
 */
public class RefreshDsqlScriptAction extends UpdatableAction {

    private DsqlScriptView dsqlScriptView;

    public static final String LABEL = Messages.getMessage("DsqlScriptView.refresh");

    protected RefreshDsqlScriptAction(DsqlScriptView dsqlScriptView) {
        super(LABEL, AS_PUSH_BUTTON);
        this.dsqlScriptView = dsqlScriptView;
        setToolTipText(LABEL);
        setEnabled(true);
    }

    protected boolean getEnabledState() {
        // Reports the action's current enabled flag, so state updates keep whatever enablement was
        // last set rather than computing a new one.
        return isEnabled();
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.refresh");
    }

    @Override
    public void run() {
        // Passes true to refresh every time; the flag's meaning is defined by DsqlScriptView.
        dsqlScriptView.refresh(true);
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        // Image shown while the action is disabled.
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.refreshdisabled");
    }

}
