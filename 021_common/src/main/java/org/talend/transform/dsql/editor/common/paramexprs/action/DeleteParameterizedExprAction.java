/*
 * Deletes the selected parameterized expressions through the editor's operations. It first counts
 * how many of them are still referenced, either by map element calls or by other parameterized
 * expressions. When at least one is in use, the user must confirm, with a message that depends on
 * whether one or several are referenced; cancelling aborts the whole delete, including expressions
 * that are not referenced. The action is enabled only when the editor is writable and something is
 * selected.
 */
package org.talend.transform.dsql.editor.common.paramexprs.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.dsql.editor.common.DsqlEditorCommonActivator;
import org.talend.transform.dsql.editor.common.Messages;
import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditorApi;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;

public class DeleteParameterizedExprAction extends AbstractParamExprEditorAction {

    private static final String LABEL = Messages.getMessage("DsqlParamExprEditor.deleteParamExprAction.label");
    /** The delete action tooltip */
    private static final String TOOLTIP = Messages.getMessage("DsqlParamExprEditor.deleteParamExprAction.tooltip");

    /**
     * Constructor
     */
    public DeleteParameterizedExprAction(DsqlParamExprEditorApi paramExprEditor) {
        super(paramExprEditor, LABEL, IAction.AS_PUSH_BUTTON);
        setToolTipText(TOOLTIP);
        // canDelete is shared with getEnabledState, so the initial state and refreshed states
        // follow one rule.
        setEnabled(canDelete());
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#getImageDescriptor()
    */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlEditorCommonActivator.getImageDescriptor("org.talend.transform.dsql.editor.common.images.deleteParamExpr");
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#getToolTipLabel()
    */
    @Override
    protected String getToolTipLabel() {
        return TOOLTIP;
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#getDisabledImageDescriptor()
    */
    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        // Separate image used while the action is disabled.
        return DsqlEditorCommonActivator.getImageDescriptor("org.talend.transform.dsql.editor.common.images.deleteDisabledParamExpr");
    }

    private final boolean canDelete() {
        // Either a read-only editor or an empty selection disables delete.
        if (getParamExprEditor().isReadOnly() || !getParamExprEditor().hasSelectedParamExprs()) {
            return false;
        }
        return true;
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#getEnabledState()
    */
    @Override
    protected boolean getEnabledState() {
        return canDelete();
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#run()
    */
    @Override
    public void run() {
        DSQLParamExprDefinition[] selectedParamExprs = getSelectedParamExprs();
        int paramExprInUse = 0;
        for (DSQLParamExprDefinition paramExprDef : selectedParamExprs) {
            // An expression counts only once even when it is referenced both ways, because the or
            // short-circuits. The same flag true is passed to both reference queries.
            if (getParamExprEditor().getDsqlParameterizedExpressions().hasMapElemParamExprCallRefs(paramExprDef.getName(), true)
                    || getParamExprEditor().getDsqlParameterizedExpressions().isReferencedByParamExprs(paramExprDef.getName(), true)) {
                paramExprInUse++;
            }
        }
        if (paramExprInUse > 0) {
            // Example: with three selected and one referenced, the count is 1 and msg1 is shown;
            // with two referenced, msg2 is shown.
            String message = (paramExprInUse == 1) ?
                    Messages.getMessage("DsqlParamExprEditor.deleteParamExprAction.dialog.msg1") :
                    Messages.getMessage("DsqlParamExprEditor.deleteParamExprAction.dialog.msg2");
            // openConfirm returns false on cancel, so nothing is deleted. With no references, the
            // delete runs without a prompt.
            if (!MessageDialog.openConfirm(Display.getDefault().getActiveShell(), LABEL, message)) {
                return;
            }
        }
        // Execute the delete
        getParamExprEditor().getDsqlParamExprOperations().deleteParameterizedExpressions(getSelectedParamExprs());
    }
}
