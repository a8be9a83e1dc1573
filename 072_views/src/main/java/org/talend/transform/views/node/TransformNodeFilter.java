/*
 * Decides which elements a repository viewer shows, where returning false hides an element. The
 * set of filter types it acts on comes from setInitializationData. filter then looks up the type
 * for the element through filterByType and hides elements whose type matches a fixed type for two
 * named filter contexts. BaseNode elements are hidden in every context.
 */
package org.talend.transform.views.node;

import com.valtano.base.BaseNode;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.Viewer;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryReviewFilter;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TransformNodeFilter implements IRepositoryReviewFilter {

    private Set<String> types = new HashSet<String>();

    public boolean filter(final Viewer viewer, final Object parentElement, final Object element, final String filterType) {
        // Base nodes are always hidden
        if (element instanceof BaseNode) {
            return false;
        }

        // Only registered filter types are acted on. If filterType is unregistered, or registered
        // but neither of the two names below, the element is shown.
        if (types.contains(filterType)) {
            if ("repository_review".equals(filterType)) {
                return filterByType(element, TransformRepositoryNodeType.STANDARD_REFERENCE);
            } else if ("validation_rule_wizard".equals(filterType)) {
                return filterByType(element, TransformRepositoryNodeType.HIERARCHICAL_MAPPER);
            }
        }
        return true;
    }

    /**
     * Hides the element only when its type is identical to filterType. A RepositoryNode uses its
     * CONTENT_TYPE property and an IResource uses TransformResourceUtil.getType. Any other object
     * is shown.
     */
    private boolean filterByType(Object element, ERepositoryObjectType filterType) {
        if (element instanceof RepositoryNode) {
            ERepositoryObjectType contentType = (ERepositoryObjectType) ((RepositoryNode) element)
                    .getProperties(IRepositoryNode.EProperties.CONTENT_TYPE);
            if (filterType == contentType) {
                return false;
            }
        } else if (element instanceof IResource) {
            ERepositoryObjectType type = TransformResourceUtil.getType((IResource) element);
            if (filterType == type) {
                return false;
            }
        }
        return true;
    }

    public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
            throws CoreException {
        // A null data value becomes the string "null", so no types are registered.
        if (!"null".endsWith(String.valueOf(data))) {
            // Example: " repository_review , validation_rule_wizard," yields exactly those two
            // trimmed entries, and the trailing empty piece is dropped.
            String[] pathes = String.valueOf(data).split(",");
            for (String type : pathes) {
                type = type.trim();
                if (!"".equals(type)) {
                    this.types.add(type);
                }
            }
        }
    }
}
