/*
 * Asks the user for a new name for a map element in an input dialog, checks the text as it is
 * typed, and passes the trimmed accepted name to the subclass's rename. The checks run in a fixed
 * order (same name, empty, invalid format, already used), and the message of the first failing
 * check is shown; JFace keeps OK disabled while the validator returns a non-null message.
 * Subclasses supply the messages, the format rule and the rename itself. isSingleToken and
 * isValidIdentifier test a candidate against the editor's fragment tokenizer.
 */
package org.talend.transform.dsql.mapper.actions;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.FragmentConstants;
import org.talend.maplang.fragment.parser.Token;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.Messages;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public abstract class AbstractRenameAction extends DsqlMapperAction {

    private DSQLMapElem mapElem;
    private String      name;

    protected AbstractRenameAction(String label, DsqlMapperServices editor, DSQLMapElem mapElem, String name) {
        super(label, IAction.AS_PUSH_BUTTON, editor);
        this.mapElem = mapElem;
        this.name = name;
    }

    protected String getOriginalName() {
        return name;
    }

    protected DSQLMapElem getMapElem() {
        return mapElem;
    }

    protected String getDialogTitle() {
        return getToolTipLabel();
    }

    protected String getDialogMessage() {
        return Messages.getMessage("DsqlMapEditorAction.rename.message");
    }

    /**
     * Only the candidate is trimmed, so " total " matches an original of "total".
     */
    protected boolean isSameName(String name) {
        if (name != null && name.trim().equals(getOriginalName())) {
            return true;
        }
        return false;
    }

    protected abstract String getSameNameMessage();

    protected boolean isEmptyName(String name) {
        if (name == null || name.trim().isEmpty()) {
            return true;
        }
        return false;
    }

    protected abstract String getEmptyNameMessage();

    /**
     * Returns true if name matches identifier format, meaning it is not null or empty and does not contain special chars.
     */
    protected abstract boolean isNameValid(String name);

    protected abstract String getInvalidNameMessage();

    /**
     * A subclass that overrides this check must also override the message below; the default null
     * message would make validateNewName report the name as valid.
     */
    protected boolean isNameAlreadyUsed(String name) {
        return false;
    }

    protected String getNameAlreadyUsedMessage() {
        return null;
    }

    /**
     * Returning null means the name is accepted. The same-name check comes first, so retyping the
     * current name shows that message rather than a format error.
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

    @Override
    public void run() {
        InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(), getDialogTitle(), getDialogMessage(),
                name, new IInputValidator() {

                    public String isValid(String newName) {
                        return validateNewName(newName);
                    }
                });
        // Cancelling or closing the dialog gives a result other than OK, and nothing is renamed.
        int result = dialog.open();
        if (result != Window.OK) {
            return;
        }
        String newName = dialog.getValue();
        // The dialog value is the raw text, so blank or unchanged names are checked again here and
        // dropped without a message.
        if (newName == null || newName.trim().isEmpty() || newName.trim().equals(name)) {
            return;
        }
        // For input " total " the rename receives "total", and the old name is passed as it was
        // given at construction.
        newName = newName.trim();
        rename(mapElem, name, newName);
    }

    protected abstract void rename(DSQLMapElem mapElem, String oldName, String newName);
    
    /**
     * True only when the tokenizer returns exactly one token and that token has the requested
     * type; a null token list or more than one token gives false.
     */
    protected boolean isSingleToken(String name, FragmentConstants.TokenType type) {
        DsqlFragmentParser parser = getEditor().getDsqlFragments().getFragmentParser();
        List<Token> tokens = parser.tokenize(name);
        if (tokens != null && tokens.size() == 1 && tokens.get(0).getType() == type) {
            return true;
        }
        return false;
    }
    
    // An identifier is a single path token without '.', '[' or ']'
    protected boolean isValidIdentifier(String name) {
        if (isSingleToken(name, FragmentConstants.TokenType.HPATH)) {
            // Even a single path token is refused when it contains '.', '[' or ']', so a dotted
            // name such as a.b or an indexed name such as a[0] is not an identifier.
            if (!name.contains(".") && !name.contains("[") & !name.contains("]")) {
                return true;
            }
        }
        return false;
    }
    
}
