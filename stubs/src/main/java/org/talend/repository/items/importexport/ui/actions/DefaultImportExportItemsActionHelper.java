// Stand-in for the host studio's DefaultImportExportItemsActionHelper
// (org.talend.repository.items.importexport.ui.actions): tells when the import action applies.
package org.talend.repository.items.importexport.ui.actions;

import org.eclipse.jface.viewers.ISelection;

public class DefaultImportExportItemsActionHelper {

    protected boolean isImportEnabledForSelection(ISelection selection) {
        return selection != null && !selection.isEmpty();
    }
}
