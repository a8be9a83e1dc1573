/*
 * Orders transform view elements by category so that type folders and repository nodes appear in a
 * fixed order: structures, maps, namespaces, databases, reports, sample data, then standard
 * reference. Elements in the same category keep the default viewer comparison.
 */
package org.talend.transform.views.content;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TransformItemSorter extends ViewerSorter {

    @Override
    public int category(Object element) {
        int category = super.category(element);
        if (element instanceof IResource) {
            IResource resource = (IResource) element;
            // Only resources with exactly two path segments, such as "/project/folder", get a
            // type-based category; deeper resources keep the default category.
            if (resource.getFullPath().segmentCount() == 2) {
                return getCategory(TransformResourceUtil.getType(resource));
            }
        } else if (element instanceof RepositoryNode) {
            ERepositoryObjectType type = (ERepositoryObjectType) ((RepositoryNode) element)
                    .getProperties(IRepositoryNode.EProperties.CONTENT_TYPE);
            return getCategory(type);
        }
        return category;
    }

    int getCategory(ERepositoryObjectType type) {
        if (TransformRepositoryNodeType.STRUCTURES == type) {
            return 0;
        }
        if (TransformRepositoryNodeType.isOneOfMapType(type)) {
            return 1;
        }
        if (TransformRepositoryNodeType.NAMESPACES == type) {
            return 2;
        }
        if (TransformRepositoryNodeType.DATABASES == type) {
            return 3;
        }
        if (TransformRepositoryNodeType.REPORTS == type) {
            return 4;
        }
        if (TransformRepositoryNodeType.SAMPLE_DATA == type) {
            return 5;
        }
        if (TransformRepositoryNodeType.STANDARD_REFERENCE == type) {
            return 6;
        }
        // Unknown or null types fall into category 0, the same as structures.
        return 0;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        return super.compare(viewer, e1, e2);
    }

}
