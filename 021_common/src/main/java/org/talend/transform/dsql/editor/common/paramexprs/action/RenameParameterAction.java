/*
 * Renames one parameter of a given parameterized expression. The expression and the current
 * parameter name are fixed at construction, so each instance serves a single parameter. The dialog
 * is prefilled with the current name, and its validator rejects empty, invalid, duplicate or
 * DSQL-keyword names. Only a changed, trimmed name is passed to the editor's operations, together
 * with the expression name and the old parameter name. The action is enabled only while the editor
 * is writable.
 */
package org.talend.transform.dsql.editor.common.paramexprs.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.dsql.editor.common.Messages;
import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditorApi;
import org.talend.transform.dsql.map.model.DSQLParamExprDefinition;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprUtils;
import org.talend.transform.dsql.viewer.DsqlConstants;

public class RenameParameterAction extends AbstractParamExprEditorAction {

    private static final String LABEL = Messages.getMessage("DsqlParamExprEditor.renameParamExprAction.label");
    /**
     * The expression that owns the parameter, used for the duplicate check and to name the rename
     * target.
     */
    private DSQLParamExprDefinition paramExprDef;
    /**
     * Current name of the parameter, also used as the dialog's initial value and message argument.
     */
    private String parameter;

    /**
     * Constructor
     */
    public RenameParameterAction(DsqlParamExprEditorApi paramExprEditor, DSQLParamExprDefinition paramExprDef, String parameter) {
        super(paramExprEditor, LABEL, IAction.AS_PUSH_BUTTON);
        this.paramExprDef = paramExprDef;
        this.parameter = parameter;
        setToolTipText(LABEL);
        setEnabled(!paramExprEditor.isReadOnly());
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#getEnabledState()
    */
    @Override
    protected boolean getEnabledState() {
        return !getParamExprEditor().isReadOnly();
    }

    protected boolean isNameValid(String name) {
        return ParamExprUtils.isNameValid(name);
    }

    protected boolean isNameAlreadyExist(String name) {
        // Keeping the current name is allowed, so the prefilled value validates and OK stays
        // usable. For example, "a" renamed to "a" passes here and is then skipped in run.
        if (name.equals(parameter)) {
            // don't need to check name already exist in the case name hasn't been changed 
            return false;
        } else {
            // The duplicate check covers only this expression's own parameters.
            return paramExprDef.hasParameter(name);
        }
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#run()
    */
    @Override
    public void run() {
        InputDialog dialog = new InputDialog(
            Display.getDefault().getActiveShell(),
            Messages.getMessage("DsqlParamExprEditor.renameParamExprAction.dialog.title"),
            Messages.getMessage("DsqlParamExprEditor.renameParamExprAction.dialog.msg", parameter),
            parameter,
            new IInputValidator() {
                @Override
                public String isValid(String newName) {
                    // Same check order as the add dialog but without the function-name test; each
                    // check after the first uses the trimmed input.
                    if (newName == null || newName.trim().isEmpty()) {
                        return Messages.getMessage("DsqlParamExprEditor.renameParamExprAction.dialog.error1");
                    } else if (!isNameValid(newName.trim())) {
                        return Messages.getMessage("DsqlParamExprEditor.renameParamExprAction.dialog.error2");
                    } else if (isNameAlreadyExist(newName.trim())) {
                        return Messages.getMessage("DsqlParamExprEditor.renameParamExprAction.dialog.error3");
                    } else if (DsqlConstants.isDsqlKeyword(newName.trim())) {
                        return Messages.getMessage("DsqlParamExprEditor.renameParamExprAction.dialog.error4");
                    } else {
                        return null;
                    }
                }
            });
        int result = dialog.open();
        if (result != Window.OK) {
            return;
        }
        String newName = dialog.getValue();
        if ((newName == null) || newName.trim().isEmpty()) {
            return;
        }
        newName = newName.trim();
        // An unchanged name, including one that differs only by surrounding spaces, triggers no
        // operation.
        if (!newName.equals(parameter)) {
            // Execute the rename
            getParamExprEditor().getDsqlParamExprOperations().renameParameterizedExprParameter(paramExprDef.getName(), parameter, newName);
        }
    }
}
