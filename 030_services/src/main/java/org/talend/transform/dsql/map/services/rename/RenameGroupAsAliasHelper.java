/*
 * Validates and applies a new alias for a group-as element. The base dialog flow checks the
 * candidate for being the same name, empty, an invalid identifier and then a conflict. The
 * conflict check finds the input context at the caret, walks it up to the root, and passes the
 * accepted name to the map operations.
 */
package org.talend.transform.dsql.map.services.rename;

import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;

public abstract class RenameGroupAsAliasHelper extends AbstractRenameHelper {

	public RenameGroupAsAliasHelper(DsqlMapServices dsqlMapServices,
			DSQLMapElem mapElem, String name, String title) {
		super(dsqlMapServices, mapElem, name, title);
	}

	@Override
	protected String getSameNameMessage() {
		return Messages.getMessage("DsqlMapServices.rename.groupas.error.same");
	}

	@Override
	protected String getEmptyNameMessage() {
		return Messages
				.getMessage("DsqlMapServices.rename.groupas.error.empty");
	}

	@Override
	protected boolean isNameValid(String name) {
		return isValidIdentifier(name);
	}

	@Override
	protected String getInvalidNameMessage() {
		return Messages
				.getMessage("DsqlMapServices.rename.groupas.error.invalid");
	}

	/**
	 * 
	 * @return The offset of the current caret in the text viewer. Must be
	 *         implemented by subclasses of this class.
	 */
	protected abstract int getCurrentCaretOffset();

	@Override
	protected boolean isNameAlreadyUsed(String name) {
		// The caret offset selects the input context in scope, so one name can conflict at one
		// caret position and be free at another.
		int offset = getCurrentCaretOffset();
		InputDsqlMapContext inputContext = DsqlMapServicesUtils.getInputContext(getDsqlMapServices(),
				getMapElem(), offset);
		return isNameInConflict(name, inputContext);
	}

	protected boolean isNameInConflict(String name, InputDsqlMapContext context) {
		// Each level checks its alias, then its root element's name, then that element's child
		// names, then recurses into the parent unless this is the root.
		if (context.hasAlias() && context.getAlias().equals(name)) {
			return true;
		}
		DSQLMapElem contextRootElem = context.getContextRootElem();
		if (name.equals(contextRootElem.getName())) {
			return true;
		}
		if (isNameInConflict(name, contextRootElem)) {
			return true;
		}
		if (!context.isRoot()) {
			return isNameInConflict(name, context.getParent());
		}
		return false;
	}

	/**
	 * A record conflicts only through its direct fields. An array defers to its item, so an array
	 * of records checks the item's fields. Any other type never conflicts.
	 */
	protected boolean isNameInConflict(String name, DSQLMapElem mapElem) {
		switch (mapElem.getElemType()) {
		case RECORD:
			DSQLMapRecord mapRecord = (DSQLMapRecord) mapElem;
			for (DSQLMapElem field : mapRecord.getFields()) {
				if (name.equals(field.getName())) {
					return true;
				}
			}
			return false;

		case ARRAY:
			DSQLMapArray mapArray = (DSQLMapArray) mapElem;
			return isNameInConflict(name, mapArray.getItem());

		default:
			return false;
		}
	}

	@Override
	protected String getNameAlreadyUsedMessage() {
		return Messages
				.getMessage("DsqlMapServices.rename.groupas.error.alreadyUsed");
	}

	@Override
	protected void rename(DSQLMapElem mapElem, String oldName, String newName) {
		// Reached only after the dialog returns OK, with the trimmed new name.
		getDsqlMapServices().getDsqlMapOperations().renameGroupAsAlias(mapElem, oldName, newName);
	}

}
