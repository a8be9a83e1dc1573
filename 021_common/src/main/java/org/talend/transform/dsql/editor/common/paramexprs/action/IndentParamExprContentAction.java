/*
 * Indents the content of the parameterized expression that is currently open in the editor, named
 * by getCurrentParamExprName, through the editor's operations. The action is enabled only while
 * the editor is writable.
 */
package org.talend.transform.dsql.editor.common.paramexprs.action;

import org.eclipse.jface.action.IAction;
import org.talend.transform.dsql.editor.common.Messages;
import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditorApi;

/**
 * Action to indent the parameterized Expression content
 * 
 * 
 */
public class IndentParamExprContentAction extends AbstractParamExprEditorAction {

    private static final String LABEL = Messages.getMessage("DsqlParamExprEditor.indentParamExprAction.label");
    
    /**
     * Constructor
     * 
     * @param paramExprEditor
     */
    public IndentParamExprContentAction(DsqlParamExprEditorApi paramExprEditor) {
        super(paramExprEditor, LABEL, IAction.AS_PUSH_BUTTON);
        // The label also serves as the tooltip, since this action has no separate tooltip message.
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

    /*
    * (non-Javadoc)
    * 
    * @see com.valtano.gui.eclipse.UpdatableAction#run()
    */
    @Override
    public void run() {
        // The current name is read when the action runs, so it acts on whichever expression is
        // current at that moment.
        getParamExprEditor().getDsqlParamExprOperations().indentParamExprContent(getParamExprEditor().getCurrentParamExprName());
    }
}
