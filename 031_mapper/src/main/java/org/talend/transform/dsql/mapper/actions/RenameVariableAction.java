/*
 * Renames a variable of a map element in the DSQL mapper by filling in the messages and hooks of
 * the mapper's AbstractRenameAction. The inherited flow decides when these hooks are consulted.
 * The rename is passed to the map operations together with the element and both names.
 */
package org.talend.transform.dsql.mapper.actions;

import org.talend.maplang.fragment.parser.FragmentConstants;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class RenameVariableAction extends AbstractRenameAction {

	private static final String LABEL = Messages.getMessage("DsqlMapEditorAction.rename.label");

	private static final String TOOLTIP_LABEL = Messages.getMessage("DsqlMapEditorAction.rename.variable.tooltip");

	public RenameVariableAction(DsqlMapperServices editor, DSQLMapElem mapElem, String name) {
		super(LABEL, editor, mapElem, name);
	}

	@Override
	protected String getSameNameMessage() {
		return Messages.getMessage("DsqlMapEditorAction.rename.variable.error.same");
	}

	@Override
	protected String getEmptyNameMessage() {
		return Messages.getMessage("DsqlMapEditorAction.rename.variable.error.empty");
	}

	@Override
	protected boolean isNameValid(String name) {
		// Validity is delegated to the inherited isSingleToken check with the fragment parser's
		// VARIABLE token type. No same-name, duplicate or keyword override is given here, so those
		// checks follow the base class.
		return isSingleToken(name, FragmentConstants.TokenType.VARIABLE);
	}

	@Override
	protected String getInvalidNameMessage() {
		return Messages.getMessage("DsqlMapEditorAction.rename.variable.error.invalid");
	}

	@Override
	protected void rename(DSQLMapElem mapElem, String oldName, String newName) {
		getEditor().getDsqlMapOperations().renameVariable(mapElem, oldName, newName);
	}

	@Override
	protected String getToolTipLabel() {
		return TOOLTIP_LABEL;
	}
}
