/*
 * Connects transform workspace files to the repository view, and reports exceptions to
 * ExceptionHandler instead of throwing them. getProperty turns a file into a Property, taken
 * either from TransformContentManager or, for sample-file types, from createFakePropertyByType.
 * getParent, getObjectType and getRootType place resources in the tree, and getRootType builds on
 * getObjectType. The dependency methods collect an item's resource together with the files it
 * references. processNode feeds processMap, which resolves one map path through EditorApi and adds
 * the map's resource and its transitively referenced files to a list the caller supplies.
 */
package org.talend.transform.views.node;

import com.valtano.base.ExternalNodeListener;
import com.valtano.transform.EditorApi;
import com.valtano.transform.map.MapNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.EList;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IExtendedRepositoryNodeHandler;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.RepositoryObject;
import org.talend.core.model.repository.ResourceModelUtils;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.components.EParameterName;
import org.talend.designer.core.model.utils.emf.talendfile.ElementParameterType;
import org.talend.designer.core.model.utils.emf.talendfile.NodeType;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.transform.views.ListenerInstaller;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.utils.TransformDependenciesUtil;
import org.talend.transform.views.utils.TransformRepositoryHelper;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TransformNodeHandler implements IExtendedRepositoryNodeHandler {

    /**
     * Only an IFile whose type TransformResourceUtil recognises gets a property. Every other input
     * yields null, as does a sample file whose project cannot be resolved.
     */
    public Property getProperty(Object nodeObject) {
        if (nodeObject instanceof IFile) {
            IResource resource = (IResource) nodeObject;
            ERepositoryObjectType type = TransformResourceUtil.getType(resource);
            if (type != null) {
                if (!TransformResourceUtil.isSampleFileResource(type)) {
                    return TransformContentManager.getInstance().getProperty(resource);
                } else {
                    IProject project = null;
                    FolderItem currentFolderItem = null;
                    // If getProject throws, project stays null and null is returned. If a later
                    // step throws, project is already set, so a property is still returned, but it
                    // has no folder parent.
                    try {
                        Project talendProject = TransformResourceUtil.getProject(resource.getFullPath());
                        project = ResourceModelUtils.getProject(talendProject);
                        IPath parentFolderPath = TransformResourceUtil.getRelativeFolderPath(resource);

                        currentFolderItem = ProxyRepositoryFactory.getInstance().getFolderItem(talendProject, type,
                                parentFolderPath);
                    } catch (PersistenceException e) {
                        ExceptionHandler.process(e);
                    }
                    if (project != null) {
                        Property property = TransformResourceUtil.createFakePropertyByType(project.getFullPath(),
                                resource.getFullPath(), type);
                        // The property receives an id from the factory's getNextId on each call.
                        property.setId(ProxyRepositoryFactory.getInstance().getNextId());

                        // The item is added to the folder's children and also given the folder as
                        // its parent, so both directions of the link agree.
                        if (currentFolderItem != null) {
                            currentFolderItem.getChildren().add(property.getItem());
                            property.getItem().setParent(currentFolderItem);
                        }
                        return property;
                    }
                }
            }
        }
        return null;
    }

    public Object getParent(Object repositoryNode) {
        if (repositoryNode instanceof IResource && TransformResourceUtil.isTransformResource((IResource) repositoryNode)) {
            IResource resouece = (IResource) repositoryNode;
            // Example: /proj/folder/x.xml has 3 segments and gets its folder as parent.
            // /proj/x.xml has 2 segments and gets the project's hierarchical map node. A path with
            // fewer segments gets null.
            int segmentCount = resouece.getFullPath().segmentCount();
            if (segmentCount > 2) {
                return ((IResource) repositoryNode).getParent();
            } else if (segmentCount == 2) {
                Project project = null;
                try {
                    project = TransformResourceUtil.getProject(resouece.getFullPath());
                } catch (PersistenceException e) {
                    // A project that fails to load is passed on as null rather than aborting the
                    // lookup.
                    project = null;
                }
                return TransformRepositoryHelper.getHierarchicalMapNode(ProjectRepositoryNode.getInstance(), project);
            }
        }
        return null;
    }

    public ERepositoryObjectType getObjectType(Object repositoryNode) {
        // The transform-resource check runs first, so any other IResource and any object that is
        // not a RepositoryNode fall through to null.
        if (repositoryNode instanceof IResource && TransformResourceUtil.isTransformResource((IResource) repositoryNode)) {
            return TransformResourceUtil.getType((IResource) repositoryNode);
        } else if (repositoryNode instanceof RepositoryNode) {
            return (ERepositoryObjectType) ((RepositoryNode) repositoryNode)
                    .getProperties(IRepositoryNode.EProperties.CONTENT_TYPE);
        }
        return null;
    }

    public ERepositoryObjectType getRootType(Object repositoryNode) {
        ERepositoryObjectType objectType = getObjectType(repositoryNode);
        // Every transform type shares the same root, HIERARCHICAL_MAPPER. Other types give null.
        if (TransformResourceUtil.isTransformType(objectType)) {
            return TransformRepositoryNodeType.HIERARCHICAL_MAPPER;
        }
        return null;
    }

    /**
     * findMap is called with true. The map's own resource goes in before its transitively
     * referenced files. On CoreException the list keeps whatever was added before the failure.
     */
    protected void processMap(String mapPath, Item item, List<IResource> nodeAndDependencies, EditorApi api) {
        try {
            ExternalNodeListener externalNodeListener = ListenerInstaller.getMainNodeListener().getExternalNodeListener();
            MapNode map = TransformResourceUtil.findMap(api, mapPath, item, true);
            nodeAndDependencies.add(map.getResource());
            nodeAndDependencies.addAll(externalNodeListener.findTransitivelyReferencedFiles(map.getResource()));

        } catch (CoreException e) {
            ExceptionHandler.process(e);
        }
    }

    protected void processNode(NodeType node, Item item, List<IResource> nodeAndDependencies, EditorApi api) {
        ElementParameterType param = null;
        EList<?> params = node.getElementParameter();
        int len;
        // check if the node is activated
        boolean isActive = true;
        // A node without an ACTIVATE parameter counts as active. Boolean.valueOf treats any value
        // other than "true", in any letter case, as inactive.
        len = params.size();
        for (int i = 0; i < len; i++) {
            param = (ElementParameterType) params.get(i);
            if (EParameterName.ACTIVATE.getName().equals(param.getName())) {
                isActive = Boolean.valueOf(param.getValue());
                break;
            }
        }
        if (!isActive) {
            return;
        }
        len = params.size();
        // Each HMAP_PATH parameter is processed with its surrounding quotes removed, so a node
        // with two such parameters contributes two maps.
        for (int i = 0; i < len; i++) {
            param = (ElementParameterType) params.get(i);
            if (param.getName().equals("HMAP_PATH")) {
                processMap(TalendTextUtils.removeQuotes(param.getValue()), item, nodeAndDependencies, api);
            }
        }
    }

    public List<IResource> getRepositoryNodeAndDependencies(IRepositoryViewObject repositoryObject) {
        List<IResource> nodeAndDependencies = new ArrayList<IResource>();
        // A null object, a non-transform type or a missing property yields an empty list.
        // Otherwise the item's own resource comes first, followed by its dependencies.
        if (repositoryObject != null) {
            Property property = repositoryObject.getProperty();
            if (TransformResourceUtil.isTransformType(repositoryObject.getRepositoryObjectType()) && property != null) {
                IResource repResource = TransformResourceUtil.getItemResource(repositoryObject.getProperty());
                nodeAndDependencies.add(repResource);

                nodeAndDependencies.addAll(TransformDependenciesUtil.getDependencies(repResource));
            }
        }
        return nodeAndDependencies;
    }

    /**
     * Unlike getRepositoryNodeAndDependencies, this method dereferences repositoryObject without a
     * null check. The item resource is cast to IFile for the reference lookup.
     */
    public List<IRepositoryViewObject> getRepositoryObjectDependencies(IRepositoryViewObject repositoryObject) {
        List<IRepositoryViewObject> dependencies = new ArrayList<IRepositoryViewObject>();
        Property property = repositoryObject.getProperty();
        if (TransformResourceUtil.isTransformType(repositoryObject.getRepositoryObjectType()) && property != null) {

            IResource repResource = TransformResourceUtil.getItemResource(repositoryObject.getProperty());

            ExternalNodeListener externalNodeListener = ListenerInstaller.getMainNodeListener().getExternalNodeListener();
            try {
                Set<IFile> referencedFiles = externalNodeListener.findTransitivelyReferencedFiles((IFile) repResource);

                for (IFile refFile : referencedFiles) {
                    Property refProperty = null;
                    ERepositoryObjectType type = TransformResourceUtil.getType(refFile);

                    // For sample files, a file that does not exist or whose project is not found
                    // is skipped. All other files take their property from
                    // TransformContentManager, and a null result is skipped.
                    if (TransformResourceUtil.isSampleFileResource(type)) {
                        if (!refFile.exists())
                            continue;
                        Project talendProject = TransformResourceUtil.getProject(refFile.getFullPath());
                        if (talendProject == null) {
                            continue;
                        }
                        IProject project = ResourceModelUtils.getProject(talendProject);
                        refProperty = TransformResourceUtil.createFakePropertyByType(project.getFullPath(), refFile
                                .getFullPath(), type);
                    } else {
                        refProperty = TransformContentManager.getInstance().getProperty(refFile);
                    }
                    if (refProperty != null) {
                        dependencies.add(new RepositoryObject(refProperty));
                    }
                }
            } catch (CoreException e) {
                ExceptionHandler.process(e);
            } catch (PersistenceException e) {
                ExceptionHandler.process(e);
            }
        }
        return dependencies;
    }

}
