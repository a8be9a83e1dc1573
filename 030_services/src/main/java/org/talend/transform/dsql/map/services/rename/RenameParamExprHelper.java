/*
 * Validates and applies a new name for a parameterized expression. The base checks run first, and
 * then the name must match neither a function nor a keyword. The same-name test ignores case, and
 * an existing definition in the map counts as already used. The old and new names go to the
 * parameterized-expression operations.
 */
package org.talend.transform.dsql.map.services.rename;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.paramexprs.ParamExprUtils;
import org.talend.transform.dsql.viewer.DsqlConstants;

/**
 * Help to rename a parameterized expression.
 */
public class RenameParamExprHelper extends AbstractRenameHelper {

	public RenameParamExprHelper(DsqlMapServices dsqlMapServices,
			DSQLMapElem mapElem, String paramExprName, String title) {
		super(dsqlMapServices, mapElem, paramExprName, title);
	}

	@Override
	protected String validateNewName(String newName) {
		// The extra checks run only when every base check passes, so a name that is the same,
		// empty, invalid or already used shows that message instead. A function clash is reported
		// before a keyword clash.
		String result = super.validateNewName(newName);
		if (result == null && getDsqlMapServices().getDsqlFunctions().isFunction(newName)) {
			result = Messages
					.getMessage("DsqlMapServices.rename.paramexpr.error.existingFunction");
		}
		if (result == null && DsqlConstants.isDsqlKeyword(newName)) {
			result = Messages
					.getMessage("DsqlMapServices.rename.paramexpr.error.reservedKeyword");
		}
		return result;
	}

	/*
	 * Override the superclass behavior as a name can be considered as the same
	 * without matching the case e.g. "myName" is the same as "MyNamE".
	 * 
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.dsql.map.services.rename.AbstractRenameHelper#isSameName
	 * (java.lang.String)
	 */
	@Override
	protected boolean isSameName(String name) {
		// Both sides are lowercased and the input is trimmed. With original "myName", input "
		// MyNamE " becomes "myname" and counts as unchanged. Null returns false, so the empty
		// check handles it.
		if (name != null && name.trim().toLowerCase().equals(getOriginalName().toLowerCase())) {
			return true;
		}
		return false;
	}

	@Override
	protected String getSameNameMessage() {
		return Messages
				.getMessage("DsqlMapServices.rename.paramexpr.error.same");
	}

	@Override
	protected String getEmptyNameMessage() {
		return Messages
				.getMessage("DsqlMapServices.rename.paramexpr.error.empty");
	}

	@Override
	protected boolean isNameValid(String name) {
		return ParamExprUtils.isNameValid(name);
	}

	@Override
	protected String getInvalidNameMessage() {
		return Messages
				.getMessage("DsqlMapServices.rename.paramexpr.error.invalid");
	}

	@Override
	protected boolean isNameAlreadyUsed(String name) {
		return getDsqlMapServices().getDsqlMap().hasParameterizedExprDefinition(name);
	}

	@Override
	protected String getNameAlreadyUsedMessage() {
		return Messages
				.getMessage("DsqlMapServices.rename.paramexpr.error.alreadyUsed");
	}

	@Override
	protected void rename(DSQLMapElem mapElem, String oldName, String newName) {
		getDsqlMapServices().getDsqlParamExprOperations().changeParameterizedExprName(oldName, newName);
	}

}
