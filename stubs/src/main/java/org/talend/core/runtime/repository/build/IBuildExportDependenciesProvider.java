// Stand-in for the host studio's IBuildExportDependenciesProvider (org.talend.core.runtime.repository.build): a
// plug-in's files added to a job export.
package org.talend.core.runtime.repository.build;

import org.talend.core.model.properties.Item;
import org.talend.repository.documentation.ExportFileResource;

public interface IBuildExportDependenciesProvider {

    void exportDependencies(ExportFileResource exportFileResource, Item item);
}
