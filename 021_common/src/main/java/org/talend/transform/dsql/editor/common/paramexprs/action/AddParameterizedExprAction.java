/*
 * Adds a new parameterized expression. It asks the user for a name in an input dialog and passes
 * the trimmed name to the editor's operations. The dialog's validator checks the name against the
 * naming rules, the definitions already in the map, DSQL keywords and function names, using the
 * protected helpers below, so OK is only possible for a name that passes every check. The action
 * is enabled only when the editor is not read-only.
 */
package org.talend.transform.dsql.editor.common.paramexprs.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.dsql.editor.common.DsqlEditorCommonActivator;
import org.talend.transform.dsql.editor.common.Messages;
import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditorApi;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprUtils;
import org.talend.transform.dsql.viewer.DsqlConstants;

public class AddParameterizedExprAction extends AbstractParamExprEditorAction {

    private static final String LABEL = Messages.getMessage("DsqlParamExprEditor.addParamExprAction.label");
    /** The Add action tooltip */
    private static final String TOOLTIP = Messages.getMessage("DsqlParamExprEditor.addParamExprAction.tooltip");

    /**
     * Constructor
     */
    public AddParameterizedExprAction(DsqlParamExprEditorApi paramExprEditor) {
        super(paramExprEditor, LABEL, IAction.AS_PUSH_BUTTON);
        setToolTipText(TOOLTIP);
        // Sets the initial enabled state; getEnabledState repeats the same read-only test, so
        // later refreshes follow the same rule.
        setEnabled(!paramExprEditor.isReadOnly());
    }

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#getImageDescriptor()
    */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlEditorCommonActivator.getImageDescriptor("org.talend.transform.dsql.editor.common.images.addParamExpr");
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
        // Looks the name up among the map's existing parameterized expression definitions, so a
        // duplicate is rejected before anything is created.
        return getDsqlMapServices().getDsqlMap().hasParameterizedExprDefinition(name);
    }

    protected boolean isFunction(String name) {
        // Rejects a name that is already a known DSQL function name.
        return getDsqlMapServices().getDsqlFunctions().isFunction(name);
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
            Messages.getMessage("DsqlParamExprEditor.addParamExprAction.dialog.title"),
            Messages.getMessage("DsqlParamExprEditor.addParamExprAction.dialog.msg"),
            "",
            new IInputValidator() {
                @Override
                public String isValid(String newName) {
                    // Checks run in this order and the first failing one supplies the message
                    // shown. Every check after the empty test uses the trimmed input, so "  abc "
                    // is validated as "abc". Returning null marks the input as valid.
                    if (newName == null || newName.trim().isEmpty()) {
                        return Messages.getMessage("DsqlParamExprEditor.addParamExprAction.dialog.error1");
                    } else if (!isNameValid(newName.trim())) {
                        return Messages.getMessage("DsqlParamExprEditor.addParamExprAction.dialog.error2");
                    } else if (isNameAlreadyExist(newName.trim())) {
                        return Messages.getMessage("DsqlParamExprEditor.addParamExprAction.dialog.error3");
                    } else if (DsqlConstants.isDsqlKeyword(newName.trim())) {
                        return Messages.getMessage("DsqlParamExprEditor.addParamExprAction.dialog.error4");
                    } else if (isFunction(newName.trim())) {
                        return Messages.getMessage("DsqlParamExprEditor.addParamExprAction.dialog.error5");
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
        // The value is only used when the dialog closed with OK; null or blank still leads to no
        // creation.
        if ((newName == null) || newName.trim().isEmpty()) {
            return;
        }
        // Trims so that the created name is exactly the one the validator checked.
        newName = newName.trim();
        getParamExprEditor().getDsqlParamExprOperations().createParameterizedExpression(newName);
    }
}
