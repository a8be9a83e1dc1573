/*
 * Renames a parameterized expression from the DSQL map editor by plugging its own messages and
 * checks into the inherited rename flow of AbstractRenameAction. A new name first goes through the
 * base validation, then is rejected here if it matches an existing DSQL function or a DSQL
 * keyword. Names are compared case-insensitively with the original, checked for syntax by
 * ParamExprUtils and checked for clashes against the map's parameterized expression definitions.
 * The rename itself is handed to the editor's parameterized-expression operations.
 */
package org.talend.transform.dsql.map.editor.actions;

import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.doc.DsqlConstants;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprUtils;

public class RenameParamExprCallRefAction extends AbstractRenameAction {

	private static final String LABEL = Messages.getMessage("DsqlMapEditorAction.rename.label");

	private static final String TOOLTIP_LABEL = Messages.getMessage("DsqlMapEditorAction.rename.paramexpr.tooltip");

	public RenameParamExprCallRefAction(DsqlMapEditorApi editor, DSQLMapElem mapElem, String name) {
		super(LABEL, editor, mapElem, name);
	}

	@Override
	protected String validateNewName(String newName) {
		// The extra checks run only when the base validation returned null. The function check
		// comes before the keyword check, so a name that is both gets the existing-function
		// message.
		String result = super.validateNewName(newName);
		if (result == null) {
			if (getEditor().getDsqlFunctions().isFunction(newName)) {
				result = Messages.getMessage("DsqlMapEditorAction.rename.paramexpr.error.existingFunction");
			}
		}
		if (result == null) {
			if (DsqlConstants.isDsqlKeyword(newName)) {
				result = Messages.getMessage("DsqlMapEditorAction.rename.paramexpr.error.reservedKeyword");
			}
		}
		return result;
	}

	@Override
	protected boolean isSameName(String name) {
		// The candidate is trimmed and lower-cased but the original is only lower-cased, so for
		// original "Total" the input " total " counts as the same name. A null candidate never
		// matches.
		if (name != null && name.trim().toLowerCase().equals(getOriginalName().toLowerCase())) {
			return true;
		}
		return false;
	}

	@Override
	protected String getSameNameMessage() {
		return Messages.getMessage("DsqlMapEditorAction.rename.paramexpr.error.same");
	}

	@Override
	protected String getEmptyNameMessage() {
		return Messages.getMessage("DsqlMapEditorAction.rename.paramexpr.error.empty");
	}

	@Override
	protected boolean isNameValid(String name) {
		return ParamExprUtils.isNameValid(name);
	}

	@Override
	protected String getInvalidNameMessage() {
		return Messages.getMessage("DsqlMapEditorAction.rename.paramexpr.error.invalid");
	}

	@Override
	protected boolean isNameAlreadyUsed(String name) {
		return getEditor().getDsqlMap().hasParameterizedExprDefinition(name);
	}

	@Override
	protected String getNameAlreadyUsedMessage() {
		return Messages.getMessage("DsqlMapEditorAction.rename.paramexpr.error.alreadyUsed");
	}

	@Override
	protected void rename(DSQLMapElem mapElem, String oldName, String newName) {
		getEditor().getDsqlParamExprOperations().changeParameterizedExprName(oldName, newName);
	}

	@Override
	protected String getToolTipLabel() {
		return TOOLTIP_LABEL;
	}
}
