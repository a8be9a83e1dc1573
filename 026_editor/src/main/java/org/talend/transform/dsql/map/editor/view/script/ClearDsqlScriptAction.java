package org.talend.transform.dsql.map.editor.view.script;

import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.dsqlgen.GeneratedScript;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.Messages;

/**
 * Toolbar push button that empties the script view of a linked DSQL map editor. It then resets the
 * view's last generated script and, if the map is out of sync, sets its status to match.
 */
public class ClearDsqlScriptAction extends UpdatableAction {

    private DsqlScriptView dsqlScriptView;
    public static final String LABEL = Messages.getMessage("DsqlScriptView.clear");

    protected ClearDsqlScriptAction(DsqlScriptView dsqlScriptView) {
        super(LABEL, Action.AS_PUSH_BUTTON);
        this.dsqlScriptView = dsqlScriptView;
        setToolTipText(LABEL);
        // Always enabled, unlike the copy action, because clearing an empty view is harmless.
        setEnabled(true);
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.clear");
    }

    @Override
    public void run() {
        // Without a linked map editor there is no editor API to query below, so the action does
        // nothing.
        if (!dsqlScriptView.isLinkedToDsqlMapEditor()) {
            return;
        }

        dsqlScriptView.clear();

        // Reset the last generated script to the empty one,
        // as the script is now empty.
        dsqlScriptView.setLastGeneratedScript(GeneratedScript.EMPTY);

        // When the map is already synchronized, the existing status is left unchanged.
        if (!dsqlScriptView.isDsqlMapSynchronized()) {

            // If the map still has fragment models, the now-empty script is behind the map and
            // gets the outdated warning; with no fragments an empty script is correct, so the
            // status becomes NONE.
            if (dsqlScriptView.getDsqlMapEditorApi().getDsqlFragments().hasFragmentModels()) {
                dsqlScriptView.setLastGeneratedScriptStatus(DsqlScriptViewInfo.DsqlScriptStatus.OUT_OF_DATE_WARN,
                        DsqlScriptView.SCRIPT_OUTDATED_TOOLTIP_WARN);
            } else {
                dsqlScriptView.setLastGeneratedScriptStatus(DsqlScriptViewInfo.DsqlScriptStatus.NONE,
                        DsqlScriptView.SCRIPT_UPDATED);
            }
        }
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.cleardisabled");
    }
}
