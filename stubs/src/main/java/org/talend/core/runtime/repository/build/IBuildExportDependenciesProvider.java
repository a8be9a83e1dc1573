// Stand-in for the host studio's IBuildExportDependenciesProvider (org.talend.core.runtime.repository.build).
package org.talend.core.runtime.repository.build;

public interface IBuildExportDependenciesProvider {
}
