/*
 * Registers the flattening DSQL map as a custom map type. It supplies a NewFlatteningDsqlMapWizard
 * for the given editor, an id and a localized name and description from Messages.
 */
package org.talend.transform.flattener.editor.dsql;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.NewMapWizard;
import com.valtano.transform.editor.custommap.INewCustomMap;

/**
 * "Flattening Map" creation wizard custom map definition.
 */
public class FlatteningDsqlMapWizardHandler implements INewCustomMap {

    @Override
    public NewMapWizard getNewCustomMapWizard(final Editor editor) {
        return new NewFlatteningDsqlMapWizard(editor);
    }

    @Override
    public String getId() {
        // The same string as NewFlatteningDsqlMapWizard.FLATTENING_DSQL_MAP_WIZARD_ID, so the two
        // must be changed together.
        return "org.talend.transform.flattener.editor.dsql.NewFlatteningDsqlMapWizard";
    }

    @Override
    public String getName() {
        return Messages.getMessage("MapTypeSelectPage_FlatteningMap");
    }

    @Override
    public String getDescription() {
        return Messages.getMessage("MapTypeSelectPage_FlatteningMapText");
    }

    @Override
    public int getOrder() {
        return 5;
    }

    @Override
    public boolean isDefault() {
        return false;
    }

}
