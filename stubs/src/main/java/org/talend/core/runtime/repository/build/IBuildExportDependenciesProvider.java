// Stand-in for the host studio's IBuildExportDependenciesProvider (org.talend.core.runtime.repository.build): a
// plug-in's files added to a job export.
package org.talend.core.runtime.repository.build;

import java.util.Set;

import org.talend.core.model.properties.Item;
import org.talend.repository.documentation.ExportFileResource;

public interface IBuildExportDependenciesProvider {

    void exportDependencies(ExportFileResource exportFileResource, Item item);

    /** The same, skipping the projects and jobs already exported. */
    default void exportDependencies(ExportFileResource exportFileResource, Item item, Set<String> exportedProjects,
            Set<String> visitedJobs) {
        exportDependencies(exportFileResource, item);
    }
}
