/*
 * Plugs the flattening map into the editor's new-map wizard as a custom map type. It supplies the
 * wizard, a fixed id, a name and description from Messages, and an order value.
 */
package org.talend.transform.flattener.editor;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.NewMapWizard;
import com.valtano.transform.editor.custommap.INewCustomMap;

public class FlatteningMapWizardHandler implements INewCustomMap {

    @Override
    public NewMapWizard getNewCustomMapWizard(Editor editor) {
        // Each call builds a fresh wizard bound to the editor passed in.
        return new NewFlatteningXmlMapWizard(editor);
    }

    @Override
    public String getId() {
        // The id is a literal string, so renaming or moving this class leaves it unchanged.
        return "org.talend.transform.flattener.editor.NewFlatteningMapWizard"; //$NON-NLS-1$
    }

    @Override
    public String getName() {
        return Messages.getMessage("MapTypeSelectPage_FlatteningMap"); //$NON-NLS-1$
    }

    @Override
    public String getDescription() {
        return Messages.getMessage("MapTypeSelectPage_FlatteningMapText"); //$NON-NLS-1$
    }

    @Override
    public int getOrder() {
        return 3;
    }

}
