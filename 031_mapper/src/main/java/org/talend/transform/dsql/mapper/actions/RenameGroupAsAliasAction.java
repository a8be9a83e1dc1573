/*
 * Supplies the parts of a rename that are specific to a GROUP ... AS alias, as overrides of
 * AbstractRenameAction's hooks: the error messages for a same, empty or invalid name, the
 * identifier check and the map operation that performs the rename.
 */
package org.talend.transform.dsql.mapper.actions;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.mapper.DsqlMapperServices;
import org.talend.transform.dsql.mapper.Messages;

/**
 * Renames the alias of a GROUP ... AS clause of a fragment, and its uses.
 */
public class RenameGroupAsAliasAction extends AbstractRenameAction {

    private static final String LABEL = Messages.getMessage("DsqlMapEditorAction.rename.label");

    private static final String TOOLTIP_LABEL = Messages.getMessage("DsqlMapEditorAction.rename.groupAsAlias.tooltip");

    public RenameGroupAsAliasAction(DsqlMapperServices editor, DSQLMapElem mapElem, String name) {
        // The generic rename label becomes the action text, while getToolTipLabel returns the
        // tooltip specific to the alias.
        super(LABEL, editor, mapElem, name);
    }

    @Override
    protected String getSameNameMessage() {
        return Messages.getMessage("DsqlMapEditorAction.rename.groupAsAlias.error.same");
    }

    @Override
    protected String getEmptyNameMessage() {
        return Messages.getMessage("DsqlMapEditorAction.rename.groupAsAlias.error.empty");
    }

    @Override
    protected boolean isNameValid(String name) {
        // The alias must be a valid identifier as the inherited isValidIdentifier judges it; no
        // further rule applies to it.
        return isValidIdentifier(name);
    }

    @Override
    protected String getInvalidNameMessage() {
        return Messages.getMessage("DsqlMapEditorAction.rename.groupAsAlias.error.invalid");
    }

    @Override
    protected void rename(DSQLMapElem mapElem, String oldName, String newName) {
        // Both names go to the map operations, with the old one identifying the alias to replace
        // in mapElem.
        getEditor().getDsqlMapOperations().renameGroupAsAlias(mapElem, oldName, newName);
    }

    @Override
    protected String getToolTipLabel() {
        return TOOLTIP_LABEL;
    }
}
