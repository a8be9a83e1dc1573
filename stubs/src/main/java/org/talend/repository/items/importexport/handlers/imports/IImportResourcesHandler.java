// Stand-in for the host studio's IImportResourcesHandler (org.talend.repository.items.importexport.handlers.imports):
// a plug-in's steps around an import.
package org.talend.repository.items.importexport.handlers.imports;

import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;

/**
 * Four hooks around populating and importing; all but prePopulate also receive the relevant import
 * item records.
 */
public interface IImportResourcesHandler {

    void prePopulate(IProgressMonitor monitor, ResourcesManager resManager);

    void postPopulate(IProgressMonitor monitor, ResourcesManager resManager, ImportItem[] populatedItemRecords);

    void preImport(IProgressMonitor monitor, ResourcesManager resManager, ImportItem[] checkedItemRecords,
            ImportItem[] allImportItemRecords);

    void postImport(IProgressMonitor monitor, ResourcesManager resManager, ImportItem[] importedItemRecords);
}
