/*
 * Toggles selected nodes between group-by and array types, and turns a lone group-by root into a
 * root record. getEnabledState reads the selection's type from the controller and caches it in a
 * field. getText and run then branch on that cached type, so they follow the selection as of the
 * last enablement check. The menu text names the conversion that run will perform.
 */
package org.talend.transform.unflattener.editor.actions;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.talend.transform.unflattener.UnflattenerException;
import org.talend.transform.unflattener.editor.Messages;
import org.talend.transform.unflattener.editor.UnflatteningModelController;
import org.talend.transform.unflattener.model.UnflatNode;
import org.talend.transform.unflattener.model.UnflatNode.Type;

public class ConvertGroupbyArrayTypeAction extends UnflatAction {

    private static final String TITLE_TO_ARRAY = Messages.getMessage("unflattener.editor.action.convertToArray.title"); //$NON-NLS-1$
    private static final String TITLE_TO_GROUPBY = Messages.getMessage("unflattener.editor.action.convertToGroupby.title"); //$NON-NLS-1$
    private static final String TITLE_TO_ROOT_RECORD = Messages.getMessage("unflattener.editor.action.convertToRecord.title"); //$NON-NLS-1$
    /**
     * Fallback text returned when nothing is selected.
     */
    private String text = TITLE_TO_ARRAY;
    /**
     * Cached by getEnabledState and null until that method first runs.
     */
    private Type type;

    public ConvertGroupbyArrayTypeAction(UnflatteningModelController controller) {
        super(controller, TITLE_TO_ARRAY, IAction.AS_PUSH_BUTTON);
    }

    @Override
    public String getText() {
        if (getController().hasSelection()) {
            List<UnflatNode> selectedNodes = getController().getSelectedNodes();
            // Example: GROUP_BY with only the root selected reads as convert-to-record, GROUP_BY
            // otherwise reads as convert-to-array, and ROOT or ARRAY reads as convert-to-group-by.
            if (type == Type.GROUP_BY) {
                if (selectedNodes.size() == 1 && selectedNodes.get(0).isRoot()) {
                    return TITLE_TO_ROOT_RECORD;
                } else {
                    return TITLE_TO_ARRAY;
                }
            } else {
                return TITLE_TO_GROUPBY;
            }

        } else {
            return text;
        }

    }

    @Override
    protected boolean getEnabledState() {
        if (getController().hasSelection()) {
            type = getController().getSeletedNodesType();
            // Only ROOT, ARRAY or GROUP_BY enable the action; any other value disables it.
            if (type == Type.ROOT || type == Type.ARRAY || type == Type.GROUP_BY) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void run() {
        String title = getText();
        try {
            List<UnflatNode> selectedNodes = getController().getSelectedNodes();
            for (UnflatNode selectedNode : selectedNodes) {
                // When the cached type is GROUP_BY, this branch sends a lone root to ROOT and
                // other nodes to ARRAY, while ROOT or ARRAY selections go to GROUP_BY.
                if (type != Type.ROOT && type != Type.ARRAY) {
                    if (selectedNodes.size() == 1 && selectedNodes.get(0).isRoot()) {
                        getController().convertNodeType(selectedNode.getPath(), Type.ROOT);
                    } else {
                        getController().convertNodeType(selectedNode.getPath(), Type.ARRAY);
                    }
                } else {
                    getController().convertNodeType(selectedNode.getPath(), Type.GROUP_BY);
                }
            }
        } catch (UnflattenerException e) {
            displayErrorDialog(title, e.getMessage());
        }
    }
}
