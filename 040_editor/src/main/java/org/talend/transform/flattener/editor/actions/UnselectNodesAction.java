/*
 * Clears the selection flag on every currently selected node through the controller, and is
 * enabled only while some node is selected.
 */
package org.talend.transform.flattener.editor.actions;

import org.talend.transform.flattener.editor.Messages;
import org.talend.transform.flattener.editor.rem.REMController;

public class UnselectNodesAction extends REMAction {

    public UnselectNodesAction(final REMController controller) {
        super(controller, Messages.getMessage("editor.rem.action.unselectNode"), //$NON-NLS-1$
                AS_PUSH_BUTTON);
        setEnabled(getEnabledState());
    }

    @Override
    protected boolean getEnabledState() {
        return getController().hasSelectedNodes();
    }

    @Override
    public void run() {
        // Hands the controller's current selection back with false, so all selected nodes are
        // deselected in one call.
        getController().setSelected(getController().getSelectedNodes(), false);
    }
    
}
