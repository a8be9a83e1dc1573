/*
 * Push-button action that asks the editor's map operations to indent the DSQL fragment of the
 * element being edited.
 */
package org.talend.transform.dsql.script.editor.actions;

import org.eclipse.jface.action.IAction;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.script.editor.DsqlScriptEditor;
import org.talend.transform.dsql.script.editor.Messages;

public class IndentScriptAction extends AbstractDsqlScriptEditorAction {
	
	private static final String LABEL = Messages.getMessage("DsqlScriptEditorAction.indent.label");

	public IndentScriptAction(DsqlScriptEditor editor) {
		super(LABEL, IAction.AS_PUSH_BUTTON, editor);
		setToolTipText(LABEL);
	}

	@Override
	public void run() {
		DSQLMapElem mapElem = getEditor().getEditedMapElem();
		// Enablement already needs an edited element, but run reads it again and also checks for a
		// fragment. With no fragment it does nothing.
		if (mapElem != null && mapElem.hasDsqlFragment()) {
			getEditor().getDsqlMapOperations().indentFragment(mapElem);
		}
	}
}
