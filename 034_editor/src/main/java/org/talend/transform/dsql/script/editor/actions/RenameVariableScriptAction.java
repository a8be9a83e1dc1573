/*
 * Push-button action that opens a rename dialog for the variable name it was given, within the
 * edited element. All the work is done by a RenameVariableHelper.
 */
package org.talend.transform.dsql.script.editor.actions;

import org.eclipse.jface.action.IAction;
import org.talend.transform.dsql.map.services.rename.RenameHelper;
import org.talend.transform.dsql.map.services.rename.RenameVariableHelper;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;
import org.talend.transform.dsql.script.editor.Messages;

public class RenameVariableScriptAction extends AbstractDsqlScriptEditorAction {
	
	private static final String LABEL = Messages.getMessage("DsqlScriptEditorAction.rename.label");
	
	/**
	 * Serves both as the tool tip and as the label handed to the rename helper.
	 */
	private static final String TOOLTIP_LABEL = Messages.getMessage("DsqlScriptEditorAction.rename.variable.tooltip");
	
	private RenameHelper renameHelper;

	public RenameVariableScriptAction(DsqlScriptEditor editor, String name) {
		super(LABEL, IAction.AS_PUSH_BUTTON, editor);
		// The helper is built once, with the element being edited at construction time. The action
		// therefore keeps that element even if the editor later edits another one.
		renameHelper = new RenameVariableHelper(editor, editor.getEditedMapElem(), name, TOOLTIP_LABEL);
	}

	@Override
	public void run() {
		renameHelper.openRenameDialog();
	}

	@Override
	protected String getToolTipLabel() {
		return TOOLTIP_LABEL;
	}

}
