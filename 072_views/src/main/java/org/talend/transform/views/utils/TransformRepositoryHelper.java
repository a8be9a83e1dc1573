package org.talend.transform.views.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.TreeViewer;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.transform.views.node.TransformRepositoryNodeType;

/**
 * The transform nodes of the repository tree: the hierarchical mapper node of a project (the parent
 * of the type folders) and its standard reference node, made on first use.
 */
public class TransformRepositoryHelper {

    /**
     * The hierarchical mapper node under the project node, or null when the project is not the
     * project of that node.
     */
    public static RepositoryNode getHierarchicalMapNode(ProjectRepositoryNode root, Project project) {
        Project rootProject = root.getProject();
        if (project == null || rootProject == null
                || !project.getTechnicalLabel().equals(rootProject.getTechnicalLabel())) {
            return null;
        }
        return getOrCreateChild(root, TransformRepositoryNodeType.HIERARCHICAL_MAPPER);
    }

    public static RepositoryNode getStandardReferenceNode(RepositoryNode mapperNode) {
        return mapperNode == null ? null : getOrCreateChild(mapperNode, TransformRepositoryNodeType.STANDARD_REFERENCE);
    }

    private static synchronized RepositoryNode getOrCreateChild(RepositoryNode parent, ERepositoryObjectType type) {
        for (IRepositoryNode child : parent.getChildren()) {
            if (child instanceof RepositoryNode && child.getProperties(IRepositoryNode.EProperties.CONTENT_TYPE) == type) {
                return (RepositoryNode) child;
            }
        }
        RepositoryNode node = new RepositoryNode(null, parent);
        node.setProperties(IRepositoryNode.EProperties.CONTENT_TYPE, type);
        node.setProperties(IRepositoryNode.EProperties.LABEL, type.getLabel());
        return node;
    }

    /**
     * Expands the tree from the project's hierarchical mapper node down to the parent folder of the
     * resource.
     */
    public static void expandParent(TreeViewer viewer, IResource resource, Project project) {
        RepositoryNode mapperNode = getHierarchicalMapNode(ProjectRepositoryNode.getInstance(), project);
        if (mapperNode == null) {
            return;
        }
        List<Object> path = new ArrayList<Object>();
        for (IResource parent = resource.getParent(); parent != null && parent.getFullPath().segmentCount() >= 2; parent = parent
                .getParent()) {
            path.add(0, parent);
        }
        viewer.setExpandedState(mapperNode, true);
        for (Object element : path) {
            viewer.setExpandedState(element, true);
        }
    }
}
