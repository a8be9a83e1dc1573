/*
 * Supplies the repository node types that the mapper's navigator content shows beneath its root,
 * choosing between two fixed lists. When a navigator content service is available and its
 * extension state model has the import/export flag set to true, the list leaves out
 * STANDARD_REFERENCE. In every other case the full list is returned, with STANDARD_REFERENCE last.
 * That includes a missing service provider, content service or state model.
 */
package org.talend.transform.views.content.di;

import org.eclipse.ui.navigator.IExtensionStateModel;
import org.eclipse.ui.navigator.INavigatorContentService;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.transform.views.content.MapperContentProvider;
import org.talend.transform.views.node.TransformRepositoryNodeType;

public class MapperContentProviderForRepository extends MapperContentProvider {

    @Override
    protected ERepositoryObjectType[] getSubNodeType() {
        if (serviceProvider != null) {
            INavigatorContentService contentService = serviceProvider.getNavigatorContentService();

            if (contentService != null) {
                // Looks up the state model shared through the navigator content service; a null
                // result falls through to the full list below.
                IExtensionStateModel stateModel = contentService
                        .findStateModel("com.valtano.transform.navigatorContent");//$NON-NLS-1$

                if (stateModel != null) {

                    // Only a true value for this property selects the shorter list.
                    boolean isExport = stateModel.getBooleanProperty("org.talend.repository.ui.actions.importexport"); //$NON-NLS-1$

                    if (isExport) {
                        return new ERepositoryObjectType[] { TransformRepositoryNodeType.MAPS, // Maps
                                TransformRepositoryNodeType.DSQL_MAPS, // DSQL Maps
                                TransformRepositoryNodeType.STRUCTURES, // Structures
                                TransformRepositoryNodeType.NAMESPACES, // Namespaces
                                TransformRepositoryNodeType.SAMPLE_DATA, // Sample Data
                                TransformRepositoryNodeType.REPORTS, // Reports
                                TransformRepositoryNodeType.DATABASES, // databases
                        };
                    }
                }
            }
        }

        // Default list: the same seven types in the same order, plus STANDARD_REFERENCE at the
        // end.
        return new ERepositoryObjectType[] { TransformRepositoryNodeType.MAPS, // Maps
                TransformRepositoryNodeType.DSQL_MAPS, // DSQL Maps
                TransformRepositoryNodeType.STRUCTURES, // Structures
                TransformRepositoryNodeType.NAMESPACES, // Namespaces
                TransformRepositoryNodeType.SAMPLE_DATA, // Sample Data
                TransformRepositoryNodeType.REPORTS, // Reports
                TransformRepositoryNodeType.DATABASES, // databases
                TransformRepositoryNodeType.STANDARD_REFERENCE, };
    }
}
