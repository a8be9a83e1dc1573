/*
 * Supplies the mapper view's tree. The view's input yields the current project's hierarchical
 * mapper node. That node yields the existing folders of the sub-node types and the standard
 * reference node. Each folder yields its members after the content manager has adjusted them.
 * getParent walks the same shape back up by path depth, and subclasses choose the sub-node types
 * and their order.
 */
package org.talend.transform.views.content;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.navigator.CommonViewer;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.ResourceModelUtils;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformRepositoryHelper;
import org.talend.transform.views.utils.TransformResourceUtil;

/**
 * Content of the "Data Mapper" tree: under the project's hierarchical mapper node, the folder of
 * each sub-node type (types sharing a folder show it once) and the standard reference node with the
 * standard reference projects; under a folder, its resources that the content manager keeps.
 */
public abstract class MapperContentProvider implements ITreeContentProvider {

    /** The navigator viewer showing this content, set when it gets its input. */
    protected CommonViewer serviceProvider;

    /** The types whose folders show under the hierarchical mapper node, in this order. */
    protected abstract ERepositoryObjectType[] getSubNodeType();

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Any viewer that is not a CommonViewer clears the field, so it never keeps a viewer from
        // an earlier input.
        serviceProvider = viewer instanceof CommonViewer ? (CommonViewer) viewer : null;
    }

    /**
     * The view's input (the workspace root or the project node) shows the hierarchical mapper node
     * of the current project.
     */
    @Override
    public Object[] getElements(Object inputElement) {
        // Both kinds of root input lead to the same single mapper node of the current project;
        // with no current project the tree starts empty.
        if (inputElement instanceof IWorkspaceRoot || inputElement instanceof ProjectRepositoryNode) {
            Project project = ProjectManager.getInstance().getCurrentProject();
            if (project == null) {
                return new Object[0];
            }
            return new Object[] { TransformRepositoryHelper.getHierarchicalMapNode(ProjectRepositoryNode.getInstance(),
                    project) };
        }
        // Any other input is treated as a parent element, so the view can also be rooted at a node
        // or a folder.
        return getChildren(inputElement);
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof RepositoryNode) {
            RepositoryNode node = (RepositoryNode) parentElement;
            // The content type set on the node picks its children; a repository node of any other
            // type gets none here.
            Object type = node.getProperties(IRepositoryNode.EProperties.CONTENT_TYPE);
            if (type == TransformRepositoryNodeType.HIERARCHICAL_MAPPER) {
                return getTypeChildren(node);
            }
            if (type == TransformRepositoryNodeType.STANDARD_REFERENCE) {
                return TransformResourceUtil.getStandardReference().toArray();
            }
            return new Object[0];
        }
        if (parentElement instanceof IContainer) {
            return getResourceChildren((IContainer) parentElement);
        }
        return new Object[0];
    }

    /**
     * Resolves the workspace project behind the node's root, then turns each sub-node type into a
     * child in getSubNodeType order; if the project cannot be resolved, the error is reported and
     * the node shows no children.
     */
    private Object[] getTypeChildren(RepositoryNode mapperNode) {
        List<Object> children = new ArrayList<Object>();
        IProject project;
        try {
            project = ResourceModelUtils.getProject(mapperNode.getRoot().getProject());
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            return new Object[0];
        }
        for (ERepositoryObjectType type : getSubNodeType()) {
            Object child;
            if (type == TransformRepositoryNodeType.STANDARD_REFERENCE) {
                child = TransformRepositoryHelper.getStandardReferenceNode(mapperNode);
            } else {
                // Folder types show only when their folder exists, so a type that has never been
                // used stays hidden.
                child = project.getFolder(type.getFolder());
                if (!((IResource) child).exists()) {
                    continue;
                }
            }
            // Two types with the same folder give equal folder handles, because resources compare
            // by path, so the folder is added only once, in the position of the first type.
            if (!children.contains(child)) {
                children.add(child);
            }
        }
        return children.toArray();
    }

    private Object[] getResourceChildren(IContainer container) {
        // A linked set keeps the container's member order and drops any duplicate that the content
        // manager adds back.
        Set<IResource> children = new LinkedHashSet<IResource>();
        try {
            for (IResource member : container.members()) {
                // the project's own files (.project, .settings...) are not items
                if (!member.getName().startsWith(".")) { //$NON-NLS-1$
                    children.add(member);
                }
            }
        } catch (CoreException e) {
            // On a failed read the error is reported and the members gathered so far still go to
            // the content manager.
            ExceptionHandler.process(e);
        }
        // The content manager edits the set in place, so the returned array holds its additions
        // and removals.
        TransformContentManager.getInstance().getPipelinedChildren(container, children);
        return children.toArray();
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof RepositoryNode) {
            return ((RepositoryNode) element).getParent();
        }
        // Only repository nodes and resources have parents in this tree; anything else is a root.
        if (!(element instanceof IResource)) {
            return null;
        }
        IResource resource = (IResource) element;
        Project project = ProjectManager.getInstance().getCurrentProject();
        RepositoryNode mapperNode = project == null ? null
                : TransformRepositoryHelper.getHierarchicalMapNode(ProjectRepositoryNode.getInstance(), project);
        if (resource instanceof IProject) {
            // Only a standard reference project hangs under the standard reference node; any other
            // project is not part of this tree.
            return TransformResourceUtil.isStandardReferenceResource(resource)
                    ? TransformRepositoryHelper.getStandardReferenceNode(mapperNode) : null;
        }
        // More than two segments means the resource lies below a type folder, for example
        // /P/Maps/a, whose parent is /P/Maps; standard reference resources keep their workspace
        // parent at any depth.
        if (resource.getFullPath().segmentCount() > 2 || TransformResourceUtil.isStandardReferenceResource(resource)) {
            return resource.getParent();
        }
        // a type folder of the project
        if (resource.getFullPath().segmentCount() == 2 && project != null
                && project.getTechnicalLabel().equals(resource.getProject().getName())) {
            return mapperNode;
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Answers by the element's kind alone, without reading any members, so getChildren may
        // still return an empty array for such an element.
        return element instanceof RepositoryNode || element instanceof IContainer;
    }
}
