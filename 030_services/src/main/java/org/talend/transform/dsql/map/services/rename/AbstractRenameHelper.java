package org.talend.transform.dsql.map.services.rename;

import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.FragmentConstants;
import org.talend.maplang.fragment.parser.Token;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;

/**
 * Base for the rename dialogs. Subclasses supply the error messages, the validity rule and the
 * rename action, and may add a name-clash check.
 */
public abstract class AbstractRenameHelper implements RenameHelper {

	private DsqlMapServices dsqlMapServices;

	private DSQLMapElem mapElem;

	private String name;

	private String title;

	protected AbstractRenameHelper(DsqlMapServices dsqlMapServices,
			DSQLMapElem mapElem, String name, String title) {
		this.dsqlMapServices = dsqlMapServices;
		this.mapElem = mapElem;
		this.name = name;
		this.title = title;
	}

	protected DsqlMapServices getDsqlMapServices() {
		return dsqlMapServices;
	}

	protected String getOriginalName() {
		return name;
	}

	protected DSQLMapElem getMapElem() {
		return mapElem;
	}

	protected String getDialogTitle() {
		return title;
	}

	protected String getDialogMessage() {
		return Messages.getMessage("DsqlMapServices.rename.message");
	}

	/**
	 * 
	 * @param name
	 * @return True if the given name is equal to the current name, False
	 *         otherwise.
	 */
	protected boolean isSameName(String name) {
		if (name != null && name.trim().equals(getOriginalName())) {
			return true;
		}
		return false;
	}

	protected abstract String getSameNameMessage();

	/**
	 * 
	 * @param name
	 * @return True if the given name is null or empty, False otherwise.
	 */
	protected boolean isEmptyName(String name) {
		if (name == null || name.trim().isEmpty()) {
			return true;
		}
		return false;
	}

	protected abstract String getEmptyNameMessage();

	/**
	 * 
	 * @param name
	 * @return True if the given name is valid, False otherwise.
	 */
	protected abstract boolean isNameValid(String name);

	protected abstract String getInvalidNameMessage();

	/**
	 * 
	 * @param name
	 * @return True if the given name is already used, False otherwise.
	 */
	protected boolean isNameAlreadyUsed(String name) {
		// By default, no check is performed
		return false;
	}

	protected String getNameAlreadyUsedMessage() {
		// Returned when isNameAlreadyUsed returns True;
		return null;
	}

	/**
	 * Checks run in this order and the first failure wins. So isNameValid and isNameAlreadyUsed
	 * only see text that is not null or blank, though it may still have surrounding spaces. A null
	 * result means the name is accepted.
	 */
	protected String validateNewName(String newName) {
		if (isSameName(newName)) {
			return getSameNameMessage();
		}
		if (isEmptyName(newName)) {
			return getEmptyNameMessage();
		}
		if (!isNameValid(newName)) {
			return getInvalidNameMessage();

		}
		if (isNameAlreadyUsed(newName)) {
			return getNameAlreadyUsedMessage();
		}
		return null;
	}

	public void openRenameDialog() {
		Shell dialogShell = Display.getDefault().getActiveShell();
		InputDialog inputDialog = new InputDialog(dialogShell,
				getDialogTitle(), getDialogMessage(), name,
				new IInputValidator() {

					@Override
					public String isValid(String newName) {
						return validateNewName(newName);
					}

				});
		// InputDialog keeps OK disabled while the validator returns a message, so OK means
		// validateNewName accepted the text.
		int result = inputDialog.open();
		if (result != Window.OK) {
			// Dialog cancelled, do nothing
			return;
		}

		String newName = inputDialog.getValue();
		// The base checks are repeated because getValue returns the raw text, which may have
		// surrounding spaces.
		if (newName == null || newName.trim().isEmpty() || newName.trim().equals(name)) {
			// Should not happen (null or same value has not been validated
			// by the validateNewName), but we never know
			return;
		}
		// rename always gets the trimmed name, even though validation saw the untrimmed text.
		newName = newName.trim();

		rename(mapElem, name, newName);

	}

	protected abstract void rename(DSQLMapElem mapElem, String oldName,
			String newName);

	/**
	 * Tokenize the given name and check if it is a single token of the given
	 * type.
	 * 
	 * @param name
	 * @param type
	 * @return True if the name is a single token of the given type, False
	 *         otherwise.
	 */
	protected boolean isSingleToken(String name, FragmentConstants.TokenType type) {
		DsqlFragmentParser fragmentParser = getDsqlMapServices().getDsqlFragments()
				.getFragmentParser();
		List<Token> tokens = fragmentParser.tokenize(name);
		// A null token list, more than one token, or a token of another type all count as no
		// match.
		if (tokens != null && tokens.size() == 1 && tokens.get(0).getType() == type) {
			return true;
		}
		return false;
	}

	/**
	 * Check that the given name is a valid identifier, ie:
	 * 
	 * - is a single HPATH - does not contain a '.' - does not contain '[' or
	 * ']'
	 * 
	 * @param name
	 * @return True if the name is a valid identifier, False otherwise.
	 */
	protected boolean isValidIdentifier(String name) {
		if (isSingleToken(name, FragmentConstants.TokenType.HPATH)) {
			// Even a single HPATH token is rejected if it has dots or brackets, so the name stays
			// one plain segment.
			if (name.contains(".") || name.contains("[") || name.contains("]")) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

}
