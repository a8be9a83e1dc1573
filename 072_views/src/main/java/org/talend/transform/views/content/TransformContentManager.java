/*
 * Filters and annotates workspace resources in a transform repository view by pairing each file
 * with a sibling properties model, loaded through the repository resource set.
 * getPipelinedChildren prunes a child set: it calls getProperty for each file and looks up folder
 * items for folders, dropping anything marked deleted. getRepositoryStatus and
 * getInformationStatus also go through getProperty. createPropertyIfNotExist either builds and
 * registers a new item of the type that matches the resource, or saves an existing property with a
 * new modification date. In both cases restoreFolder can clear the deleted flag up the folder
 * chain.
 */
package org.talend.transform.views.content;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.runtime.exception.RuntimeExceptionHandler;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ByteArray;
import org.talend.core.model.properties.FileItem;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.InformationLevel;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.Folder;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.utils.URIHelper;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.transform.views.ListenerInstaller;
import org.talend.transform.views.model.transform.TransformFactory;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TransformContentManager {

    /**
     * Shared instance, created on the first getInstance call and reused by every later caller.
     */
    private static TransformContentManager transformManager;

    private final IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();

    /**
     * Suffix added to the resource's base name to find its properties file, e.g. "a.xml" gives
     * "a_0.1.properties".
     */
    private static final String DEFAULT_VERSION = "_0.1";

    /**
     * Set once the part listener is registered, so that addPartListner does not add it a second
     * time.
     */
    private boolean partListnerAdded;

    private TransformContentManager() {
    }

    public static TransformContentManager getInstance() {
        if (transformManager == null) {
            transformManager = new TransformContentManager();
        }
        return transformManager;
    }

    public void getPipelinedChildren(Object aParent, Set theCurrentChildren) {
        getPipelinedChildren(aParent, theCurrentChildren, true);
    }

    /**
     * Mutates theCurrentChildren in place. Removals are gathered in toRemove and applied after the
     * loop, so the set is not changed while it is being iterated. A parent that is not an IFolder
     * leaves the set untouched, and children that are not IResource are always kept.
     */
    public void getPipelinedChildren(Object aParent, Set theCurrentChildren, boolean removeWhenNoProperty) {
        List toRemove = new ArrayList();
        IPath parentPath = null;
        if (aParent instanceof IFolder) {
            parentPath = ((IFolder) aParent).getFullPath();
        }
        if (parentPath == null) {
            return;
        }
        for (Object obj : theCurrentChildren) {
            if (obj instanceof IResource) {
                IResource child = (IResource) obj;
                // Version-control metadata folders named ".svn" are hidden.
                if (child instanceof IFolder && ".svn".equals(((IFolder) child).getFullPath().lastSegment())) {
                    toRemove.add(child);
                    continue;
                }
                ERepositoryObjectType type = TransformResourceUtil.getType(child);
                if (child instanceof IFile) {
                    // Sample files are kept without a property lookup. getProperty returns null
                    // for them, so the no-property rule below would otherwise remove them.
                    if (TransformResourceUtil.isSampleFileResource(type)) {
                        continue;
                    }
                    String fileExtension = ((IFile) child).getFileExtension();
                    // Properties files are hidden because they are the metadata of a sibling file,
                    // not entries of their own.
                    if ("properties".equals(fileExtension)) {
                        toRemove.add(child);
                        continue;
                    }
                }

                if (child instanceof IFile) {
                    Property property = getProperty(child);
                    // With removeWhenNoProperty false, files that have no properties file stay
                    // visible.
                    if (property == null) {
                        if (removeWhenNoProperty) {
                            toRemove.add(child);
                        }
                        continue;
                    }
                    if (property.getItem().getState().isDeleted()) {
                        toRemove.add(child);
                    }
                } else {
                    // For folders, the repository folder item is found by project, type and
                    // relative path, and the folder is hidden when that item is flagged deleted.
                    // Folders outside any known project stay visible. A PersistenceException hides
                    // the folder and reports the error.
                    try {
                        Project project = TransformResourceUtil.getProject(child.getFullPath());
                        if (project == null) {
                            continue;
                        }
                        IPath path = TransformResourceUtil.getRelativeFolderPath(child);
                        FolderItem currentFolderItem = ProxyRepositoryFactory.getInstance().getFolderItem(project, type, path);
                        if (currentFolderItem != null && currentFolderItem.getState().isDeleted()) {
                            toRemove.add(child);
                        }
                    } catch (PersistenceException e) {
                        toRemove.add(child);
                        ExceptionHandler.process(e);
                    }
                }
            }
        }
        theCurrentChildren.removeAll(toRemove);
    }

    /**
     * Returns null for non-files, resources with no type, sample files, resources with no local
     * location, or when the properties file is missing. Existence is checked on disk through the
     * absolute location, but loading goes through the workspace path URI into the shared
     * repository resource set. Any exception is reported, and whatever property was already
     * assigned is still returned.
     */
    public Property getProperty(IResource resource) {
        Property property = null;
        try {
            ERepositoryObjectType type = TransformResourceUtil.getType(resource);
            if (!(resource instanceof IFile) || type == null) {
                return null;
            }
            if (TransformResourceUtil.isSampleFileResource(type)) {
                return null;
            }
            IPath absPath = resource.getLocation();
            IPath fullPath = resource.getFullPath();
            if (absPath != null) {
                // the properties file sits next to the resource as <name>_0.1.properties
                String label = absPath.removeFileExtension().lastSegment();
                label += DEFAULT_VERSION + ".properties"; //$NON-NLS-1$
                IPath propertiesAbsPath = absPath.removeLastSegments(1).append(label);
                IPath propertiesPath = fullPath.removeLastSegments(1).append(label);
                if (propertiesAbsPath.toFile().exists()) {
                    ResourceSet rset = ProxyRepositoryFactory.getInstance().getRepositoryFactoryFromProvider()
                            .getResourceManager().getResourceSet();
                    URI propertyUri = URIHelper.convert(propertiesPath);
                    Resource propertyResource = rset.getResource(propertyUri, true);
                    property = (Property) EcoreUtil.getObjectByType(propertyResource.getContents(),
                            PropertiesPackage.eINSTANCE.getProperty());
                    // A loaded item with no parent is attached to its folder item, which is
                    // created in the repository if the lookup finds none. Both the children list
                    // and setParent are updated, so the link holds in both directions.
                    if (property != null && property.getItem() != null && property.getItem().getParent() == null) {
                        Project project = TransformResourceUtil.getProject(fullPath);
                        IPath path = TransformResourceUtil.getRelativeFolderPath(resource);
                        FolderItem currentFolderItem = ProxyRepositoryFactory.getInstance().getFolderItem(project, type, path);
                        if (currentFolderItem == null) {
                            Folder createFolder = ProxyRepositoryFactory.getInstance().createFolder(project, type,
                                    path.removeLastSegments(1), path.lastSegment());
                            currentFolderItem = (FolderItem) createFolder.getProperty().getItem();
                        }
                        currentFolderItem.getChildren().add(property.getItem());
                        property.getItem().setParent(currentFolderItem);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
        return property;
    }

    /**
     * Returns null for a null folder, a folder outside any project, a failed lookup, or a folder
     * with no folder item.
     */
    public Property getFolderProperty(IFolder resource) {
        if (resource == null) {
            return null;
        }
        
        FolderItem folderItem = null;
        try {
            Project project = TransformResourceUtil.getProject(resource.getFullPath());
            if (project == null) {
                return null;
            }
            folderItem = ProxyRepositoryFactory.getInstance().getFolderItem(project, TransformResourceUtil.getType(resource),
                    TransformResourceUtil.getRelativeFolderPath(resource));
         } catch (PersistenceException e) {
             ExceptionHandler.process(e);
         }
         
         if (folderItem != null) {
             return folderItem.getProperty();
         }
         return null;
    }

    /**
     * get repository status.
     */
    public ERepositoryStatus getRepositoryStatus(IResource resource) {
        // Folders have no status here; files get the status of their item, or null if they have no
        // property.
        if (resource instanceof IFolder) {
            return null;
        }
        Property property = getProperty(resource);
        if (property != null) {
            return factory.getStatus(property.getItem());
        }
        return null;
    }

    public ERepositoryStatus getInformationStatus(IResource resource) {
        if (resource instanceof IFolder) {
            return null;
        }
        Property property = getProperty(resource);
        if (property != null) {
            // The status comes from the property's highest information level, not from the item
            // itself.
            InformationLevel informationLevel = property.getMaxInformationLevel();
            return factory.getStatus(informationLevel);
        }
        return null;
    }

    /**
     * Returns true only when a deleted folder in the item's chain was restored; every other path
     * returns false. When no property exists, a new one is created with the next id, the current
     * user as author and version 0.1. A null type skips creation and returns false, and so does a
     * type with no matching item kind. When a property exists and restoreDeletedItem is set, the
     * item is undeleted; if its folder item is found, the method returns the folder restore result
     * before reaching the save below.
     */
    public boolean createPropertyIfNotExist(IResource resource, ERepositoryObjectType objectType, boolean restoreDeletedItem,
            byte[] xmlContent) throws PersistenceException {
        Property findProperty = TransformContentManager.getInstance().getProperty(resource);
        // An explicit objectType takes precedence over the type derived from the resource.
        ERepositoryObjectType type = objectType == null ? TransformResourceUtil.getType(resource) : objectType;
        if (findProperty == null) {
            Property property = PropertiesFactory.eINSTANCE.createProperty();
            property.setId(factory.getNextId());
            property.setAuthor(((RepositoryContext) CoreRuntimePlugin.getInstance().getContext()
                    .getProperty("repositoryContext")).getUser()); //$NON-NLS-1$
            property.setVersion("0.1"); //$NON-NLS-1$
            property.setStatusCode(""); //$NON-NLS-1$

            if (type != null) {
                FileItem transformItem = null;
                // Both map types share MapsItem; TransformRepositoryContentHandler tells them
                // apart later by file extension.
                if (TransformRepositoryNodeType.isOneOfMapType(type)) {
                    transformItem = TransformFactory.eINSTANCE.createMapsItem();
                } else if (type == TransformRepositoryNodeType.STRUCTURES) {
                    transformItem = TransformFactory.eINSTANCE.createStructuresItem();
                } else if (type == TransformRepositoryNodeType.NAMESPACES) {
                    transformItem = TransformFactory.eINSTANCE.createNamespaceItem();
                } else if (type == TransformRepositoryNodeType.SAMPLE_DATA) {
                    transformItem = TransformFactory.eINSTANCE.createSampleDataItem();
                } else if (type == TransformRepositoryNodeType.REPORTS) {
                    transformItem = TransformFactory.eINSTANCE.createReportItem();
                } else if (type == TransformRepositoryNodeType.DATABASES) {
                    transformItem = TransformFactory.eINSTANCE.createHDatabaseItem();
                }
                if (transformItem == null) {
                    return false;
                }
                property.setItem(transformItem);
                transformItem.setNeedVersion(false);
                // A resource without an extension is stored as "xml", e.g. "README" gets the
                // extension "xml".
                String extension = resource.getFileExtension() == null ? "" : resource.getFileExtension();
                if ("".equals(extension)) {
                    extension = "xml";
                }
                transformItem.setFileExtension(extension);
                transformItem.setProperty(property);
                // The label is the file name without its extension, e.g. "/p/maps/a.xml" gives
                // "a".
                transformItem.getProperty().setLabel(resource.getFullPath().removeFileExtension().lastSegment());
                ByteArray byteArray = PropertiesFactory.eINSTANCE.createByteArray();
                try {
                    // Supplied content is used as is; otherwise the file is read from disk using
                    // available() as the buffer size. An IOException is reported, and the item is
                    // still created with a ByteArray that has no inner content set.
                    byte[] innerContent = xmlContent;
                    if (innerContent == null) {
                        InputStream stream = new FileInputStream(resource.getLocation().toFile());
                        innerContent = new byte[stream.available()];
                        stream.read(innerContent);
                        stream.close();
                    }
                    byteArray.setInnerContent(innerContent);
                } catch (IOException e) {
                    RuntimeExceptionHandler.process(e);
                }
                transformItem.setContent(byteArray);

                try {
                    factory.create(transformItem, TransformResourceUtil.getRelativeFolderPath(resource), true);

                    // un-delete the folders that contain the new item
                    findProperty = transformItem.getProperty();
                    // The state path of the created item locates its folder item, whose deleted
                    // ancestors are then restored. An empty path or a missing folder item returns
                    // false.
                    String path = transformItem.getState().getPath();
                    if (path == null || "".equals(path)) {//$NON-NLS-1$
                        return false;
                    }
                    FolderItem folderItem = factory.getFolderItem(ProjectManager.getInstance().getCurrentProject(), type,
                            new Path(path));
                    if (folderItem == null) {
                        return false;
                    }
                    return restoreFolder(folderItem);
                } catch (PersistenceException e) {
                    ExceptionHandler.process(e);
                    return false;
                }
            }
        } else {
            if (restoreDeletedItem) {
                findProperty.getItem().getState().setDeleted(false);
                IPath relativePath = TransformResourceUtil.getRelativeFolderPath(resource);
                FolderItem folderItem = factory.getFolderItem(ProjectManager.getInstance().getCurrentProject(), type,
                        relativePath);
                if (folderItem != null) {
                    return restoreFolder(folderItem);
                }
            }
            // Reached when no restore was requested or no folder item was found; the existing
            // property is saved with the current time.
            findProperty.setModificationDate(new Date());
            factory.save(findProperty);
        }
        return false;
    }

    public boolean createPropertyIfNotExist(IFile resource, ERepositoryObjectType objectType, byte[] xmlContent)
            throws PersistenceException {
        return this.createPropertyIfNotExist(resource, objectType, false, xmlContent);
    }

    public boolean createPropertyIfNotExist(IResource resource, ERepositoryObjectType objectType, boolean restoreDeletedItem)
            throws PersistenceException {
        return this.createPropertyIfNotExist(resource, objectType, restoreDeletedItem, null);
    }

    /**
     * Walks up through every FolderItem ancestor, clearing deleted flags, and returns true if any
     * flag changed. The recursive call is placed before "||" so it is never short-circuited and
     * ancestors are restored even when this folder already changed.
     */
    private boolean restoreFolder(FolderItem folderItem) {
        boolean restored = false;
        if (folderItem.getState().isDeleted()) {
            folderItem.getState().setDeleted(false);
            restored = true;
        }
        if (folderItem.getParent() instanceof FolderItem) {
            restored = restoreFolder((FolderItem) folderItem.getParent()) || restored;
        }
        return restored;
    }

    public boolean createPropertyIfNotExist(IResource resource, ERepositoryObjectType objectType) throws PersistenceException {
        return this.createPropertyIfNotExist(resource, objectType, false);
    }

    /**
     * Registers the main node listener with the active window's part service. When no listener
     * exists yet, nothing happens and the flag stays false, so a later call can still register it.
     */
    public void addPartListner() {
        if (!partListnerAdded && ListenerInstaller.getMainNodeListener() != null) {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService()
                    .addPartListener(ListenerInstaller.getMainNodeListener());
            partListnerAdded = true;
        }
    }
}
