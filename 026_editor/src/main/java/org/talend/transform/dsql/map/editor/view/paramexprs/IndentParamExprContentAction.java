package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.eclipse.jface.action.IAction;
import org.talend.transform.dsql.map.editor.Messages;

/**
 * An action to call re-indent on the DSQL Parameterized Expression defines in the editor
 */
public class IndentParamExprContentAction extends AbstractParamExprEditorAction {
	
	private static final String LABEL = Messages.getMessage("DsqlParamExprEditor.indentParamExprAction.label");

	public IndentParamExprContentAction(DsqlParamExprEditorApi paramExprEditor) {
		super(paramExprEditor, LABEL, IAction.AS_PUSH_BUTTON);
		setToolTipText(LABEL);
		// The initial state follows the same rule as getEnabledState: enabled only when the editor
		// is not read-only.
		setEnabled(!paramExprEditor.isReadOnly() );
	}

    /** @return - the enabled state for the action. */
    @Override
    protected boolean getEnabledState(  )
    {
        return !getParamExprEditor().isReadOnly();
    }


	@Override
	public void run() {
		
		// Indents only the definition currently shown, identified by name.
		getParamExprEditor().getDsqlParamExprOperations().indentParamExprContent(getParamExprEditor().getCurrentParamExprName());
		
	}

}
