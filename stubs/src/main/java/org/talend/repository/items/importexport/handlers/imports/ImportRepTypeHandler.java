// Stand-in for the host studio's ImportRepTypeHandler (org.talend.repository.items.importexport.handlers.imports):
// the base of a plug-in's import of files of its repository types.
package org.talend.repository.items.importexport.handlers.imports;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.properties.Project;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;

public abstract class ImportRepTypeHandler {

    public abstract boolean valid(ResourcesManager resManager, IPath path);

    /** The import item of a file, with its property and project, kept among the import's items. */
    public ImportItem createImportItem(IProgressMonitor monitor, ResourcesManager resManager, IPath resourcePath,
            boolean overwrite, List<ImportItem> existedItems) throws Exception {
        ImportItem importItem = new ImportItem(resourcePath);
        computeProperty(resManager, importItem);
        checkAndSetProject(resManager, importItem);
        ImportCacheHelper.getInstance().getImportedItemRecords().add(importItem);
        return importItem;
    }

    protected abstract void computeProperty(ResourcesManager resManager, ImportItem importItem);

    public void checkAndSetProject(ResourcesManager resManager, ImportItem importItem) {
    }

    /** The project described by the project file, as the import read it. */
    protected Project computeProject(ResourcesManager resManager, ImportItem importItem, IPath projectFilePath) {
        return ImportCacheHelper.getInstance().getPathWithProjects().get(projectFilePath);
    }

    public abstract boolean checkItem(ResourcesManager resManager, ImportItem importItem, boolean overwrite);

    public abstract void doImport(IProgressMonitor monitor, ResourcesManager resManager, ImportItem importItem,
            boolean overwrite, IPath destinationPath);

    protected void logError(Exception e) {
        ExceptionHandler.process(e);
    }
}
