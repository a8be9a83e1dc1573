// Stand-in for the host studio's ImportCacheHelper (org.talend.repository.items.importexport.handlers.imports): what
// the import in progress has read: the projects by project file and the imported items.
package org.talend.repository.items.importexport.handlers.imports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.talend.core.model.properties.Project;
import org.talend.repository.items.importexport.handlers.model.ImportItem;

public final class ImportCacheHelper {

    private static final ImportCacheHelper INSTANCE = new ImportCacheHelper();

    private final Map<IPath, Project> pathWithProjects = new HashMap<>();

    private final List<ImportItem> importedItemRecords = new ArrayList<>();

    private ImportCacheHelper() {
    }

    public static ImportCacheHelper getInstance() {
        return INSTANCE;
    }

    public Map<IPath, Project> getPathWithProjects() {
        return pathWithProjects;
    }

    public List<ImportItem> getImportedItemRecords() {
        return importedItemRecords;
    }

    public void clear() {
        pathWithProjects.clear();
        importedItemRecords.clear();
    }
}
