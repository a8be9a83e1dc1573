/*
 * Supplies a fixed list of eight repository node types for the mapper's navigator content, with no
 * dependence on navigator state.
 */
package org.talend.transform.views.content.mapping;

import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.transform.views.content.MapperContentProvider;
import org.talend.transform.views.node.TransformRepositoryNodeType;

public class MapperContentProviderForMapping extends MapperContentProvider {

    /**
     * Builds a new array on each call, so callers may change it freely. The order matches the
     * default list of the repository variant, with STANDARD_REFERENCE last.
     */
    @Override
    protected ERepositoryObjectType[] getSubNodeType() {
        return new ERepositoryObjectType[] {
                TransformRepositoryNodeType.MAPS, // Maps
                TransformRepositoryNodeType.DSQL_MAPS, // DSQL Maps
                TransformRepositoryNodeType.STRUCTURES, // Structures
                TransformRepositoryNodeType.NAMESPACES, // Namespaces
                TransformRepositoryNodeType.SAMPLE_DATA, // Sample Data
                TransformRepositoryNodeType.REPORTS, // Reports
                TransformRepositoryNodeType.DATABASES, // databases
                TransformRepositoryNodeType.STANDARD_REFERENCE,
        };
    }
}
