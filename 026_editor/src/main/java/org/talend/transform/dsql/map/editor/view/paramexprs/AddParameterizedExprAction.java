/*
 * Toolbar action that asks for a new parameterized-expression name and creates the expression. It
 * is enabled only while the editor is not read-only, both at construction and through
 * getEnabledState. run opens an InputDialog whose validator checks the trimmed name and rejects it
 * if it is empty, invalid, already defined in the map, a DSQL keyword or a function name. On OK
 * the trimmed name is passed to createParameterizedExpression.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.services.doc.DsqlConstants;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprUtils;

public class AddParameterizedExprAction extends AbstractParamExprEditorAction {
    
    private static final String LABEL = Messages.getMessage("DsqlParamExprEditor.addParamExprAction.label");
    
    private static final String TOOLTIP = Messages.getMessage("DsqlParamExprEditor.addParamExprAction.tooltip");
    
    
    public AddParameterizedExprAction(DsqlParamExprEditorApi paramExprEditor) {
        super(paramExprEditor, LABEL, AS_PUSH_BUTTON);
        setToolTipText(TOOLTIP);
        // Sets the initial enabled state. Later changes come from getEnabledState.
        setEnabled( !paramExprEditor.isReadOnly() );
    }
    
    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.addParamExpr");
    }

    @Override
    protected String getToolTipLabel() {
        return TOOLTIP;
    }
    
    @Override
    protected boolean getEnabledState() {
        return !getParamExprEditor().isReadOnly();
    }

    /**
     * The three overridable checks below are called by the dialog's validator.
     */
    protected boolean isNameValid(String name) {
        return ParamExprUtils.isNameValid(name);
    }
    
    /**
     * Looks the name up in the map model of the linked map editor.
     */
    protected boolean isNameAlreadyExist(String name) {
        return getDsqlMapEditor().getDsqlMap().hasParameterizedExprDefinition(name);
    }
    
    /**
     * Rejects names that match a known DSQL function.
     */
    protected boolean isFunction(String name) {
        return getDsqlMapEditor().getDsqlFunctions().isFunction(name);
    }
    
    @Override
    public void run() {
        InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(), 
                                             Messages.getMessage("DsqlParamExprEditor.addParamExprAction.dialog.title"),
                                             Messages.getMessage("DsqlParamExprEditor.addParamExprAction.dialog.msg"), 
                                             "", 
                                             new IInputValidator() {
            
            // Checks run in a fixed order and the first failure decides the message. For example,
            // a name that already exists and is also a keyword gets error3. Returning null accepts
            // the text, and InputDialog enables OK only in that case.
            public String isValid(String newName) {
                // Whitespace-only input such as "   " trims to empty and gets error1.
                if( newName==null || newName.trim().isEmpty() ) {
                    return Messages.getMessage("DsqlParamExprEditor.addParamExprAction.dialog.error1");
                }
                
                if( ! isNameValid(newName.trim()) ) {
                    return Messages.getMessage("DsqlParamExprEditor.addParamExprAction.dialog.error2");
                }
                
                if( isNameAlreadyExist(newName.trim()) ) {
                    return Messages.getMessage("DsqlParamExprEditor.addParamExprAction.dialog.error3");
                }

                if( DsqlConstants.isDsqlKeyword(newName.trim()) ) {
                    return Messages.getMessage("DsqlParamExprEditor.addParamExprAction.dialog.error4");
                }
                
                if( isFunction(newName.trim()) ) {
                    return Messages.getMessage("DsqlParamExprEditor.addParamExprAction.dialog.error5");
                }

                return null;
            }
        });

        // Cancelling or closing the dialog returns a non-OK result, and nothing is created.
        int result = dialog.open();
        if( result != InputDialog.OK ) {
            return;
        }

        String newName = dialog.getValue();
        // An empty or null value never reaches the create operation.
        if( newName==null || newName.trim().isEmpty() ) {
            return;
        }

        // Trimming makes the created name match the validated one. For example, " total " is both
        // checked and created as "total".
        newName = newName.trim();
        getParamExprEditor().getDsqlParamExprOperations().createParameterizedExpression(newName);
    }

}
