/*
 * Deletes the selected parameterized-expression definitions, asking for confirmation when any of
 * them is still in use. The action is enabled only when the editor is writable and has a
 * selection. run counts the selected definitions that map elements call or that other expressions
 * reference. If that count is above zero, a singular or plural confirmation is shown. The whole
 * selection is then passed to deleteParameterizedExpressions unless the user cancels.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;

public class DeleteParameterizedExprAction extends AbstractParamExprEditorAction {
    
    private static final String LABEL = Messages.getMessage("DsqlParamExprEditor.deleteParamExprAction.label");
    
    private static final String TOOLTIP = Messages.getMessage("DsqlParamExprEditor.deleteParamExprAction.tooltip");
    
    
    public DeleteParameterizedExprAction(DsqlParamExprEditorApi paramExprEditor) {
        super(paramExprEditor, LABEL, AS_PUSH_BUTTON);
        setToolTipText(TOOLTIP);
        setEnabled( canDelete() );
    }
    
    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.deleteParamExpr");
    }

    @Override
    protected String getToolTipLabel() {
        return TOOLTIP;
    }
    
    /**
     * JFace shows this image instead of the normal one while the action is disabled.
     */
    public ImageDescriptor getDisabledImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.deleteDisabledParamExpr");
    }
    
    /**
     * Used by both the constructor and getEnabledState, so the initial and later enabled states
     * follow one rule. A read-only editor always disables deletion, whatever the selection.
     */
    private final boolean canDelete() {
        if( getParamExprEditor().isReadOnly() ) {
            return false;
        }
        if( getParamExprEditor().hasSelectedParamExprs() == false ) {
            return false;
        }
        
        return true;
    }

    @Override
    protected boolean getEnabledState() {
        return canDelete();
    }
    
    @Override
    public void run() {
        // Number of selected definitions that are still referenced. Each definition adds at most
        // one.
        int paramExprInUse = 0;
        
        DSQLParamExprDefinition[] selectedParamExprs = getSelectedParamExprs();
        for(DSQLParamExprDefinition paramExprDef : selectedParamExprs) {
            
            // A definition counts if any map element calls it or another expression references it.
            // The || skips the second lookup once the first is true.
            if( getParamExprEditor().getDsqlParameterizedExpressions().hasMapElemParamExprCallRefs(paramExprDef.getName(), true)
            ||  getParamExprEditor().getDsqlParameterizedExpressions().isReferencedByParamExprs(paramExprDef.getName(), true) ) {
                paramExprInUse ++;
            }
        }
        
        if( paramExprInUse > 0 ) {
            // For example, a count of 1 selects msg1 and a count of 3 selects msg2.
            String message = ( paramExprInUse==1 ? Messages.getMessage("DsqlParamExprEditor.deleteParamExprAction.dialog.msg1") :
                               Messages.getMessage("DsqlParamExprEditor.deleteParamExprAction.dialog.msg2") );
            
            // Cancelling aborts the whole deletion, so definitions that are not in use are not
            // deleted either.
            if( ! MessageDialog.openConfirm(Display.getDefault().getActiveShell(), 
                                            LABEL,
                                            message) ) {
                return;
            }
        }
        
        // All selected definitions, used or not, go to the delete operation in a single call.
        getParamExprEditor().getDsqlParamExprOperations().deleteParameterizedExpressions(getSelectedParamExprs());
    }

}
