// Stand-in for the host studio's DefaultImportExportItemsActionHelper (org.talend.repository.items.importexport.ui.actions).
package org.talend.repository.items.importexport.ui.actions;

public abstract class DefaultImportExportItemsActionHelper {
}
