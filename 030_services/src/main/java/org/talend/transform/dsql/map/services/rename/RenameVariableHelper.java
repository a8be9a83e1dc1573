/*
 * Validates and applies a new variable name through the base dialog flow. It keeps the base
 * default that no name counts as already used.
 */
package org.talend.transform.dsql.map.services.rename;

import org.talend.maplang.fragment.parser.FragmentConstants;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;

/**
 * Help to rename variables.
 */
public class RenameVariableHelper extends AbstractRenameHelper {

	public RenameVariableHelper(DsqlMapServices dsqlMapServices,
			DSQLMapElem mapElem, String name, String title) {
		super(dsqlMapServices, mapElem, name, title);
	}

	@Override
	protected String getSameNameMessage() {
		return Messages.getMessage("DsqlMapServices.rename.variable.error.same");
	}

	@Override
	protected String getEmptyNameMessage() {
		return Messages
				.getMessage("DsqlMapServices.rename.variable.error.empty");
	}

	@Override
	protected boolean isNameValid(String name) {
		// The name is valid only if the fragment tokenizer yields exactly one token of type
		// VARIABLE. Text that splits into two tokens fails.
		return isSingleToken(name, FragmentConstants.TokenType.VARIABLE);
	}

	@Override
	protected String getInvalidNameMessage() {
		return Messages
				.getMessage("DsqlMapServices.rename.variable.error.invalid");
	}

	@Override
	protected void rename(DSQLMapElem mapElem, String oldName, String newName) {
		// Receives the trimmed name after the dialog's OK.
		getDsqlMapServices().getDsqlMapOperations().renameVariable(mapElem, oldName, newName);
	}

}
