// Stand-in for the host studio's ProxyRepositoryFactory (org.talend.core.repository.model): a local repository. It
// keeps the items by id, with their folder and lock in each item's state; when the current project's workspace
// project is there, an item's property and content are also written as EMF resources in the folder of its type
// (a plug-in's content handler writes the content of its own types).
package org.talend.core.repository.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.core.context.Context;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ByteArray;
import org.talend.core.model.properties.FileItem;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.InformationLevel;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.Folder;
import org.talend.core.model.repository.IRepositoryContentHandler;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.RepositoryContentManager;
import org.talend.core.model.repository.RepositoryViewObject;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.model.IProxyRepositoryFactory;

public final class ProxyRepositoryFactory implements IProxyRepositoryFactory {

    private static final ProxyRepositoryFactory INSTANCE = new ProxyRepositoryFactory();

    private final Map<String, Item> items = new ConcurrentHashMap<>();

    private final Map<String, FolderItem> folders = new ConcurrentHashMap<>();

    private final XmiResourceManager resourceManager = new XmiResourceManager();

    private final IRepositoryFactory repositoryFactory = () -> resourceManager;

    private ProxyRepositoryFactory() {
    }

    public static ProxyRepositoryFactory getInstance() {
        return INSTANCE;
    }

    public IRepositoryFactory getRepositoryFactoryFromProvider() {
        return repositoryFactory;
    }

    /** The repository is on this machine, never on a shared server. */
    public boolean isLocalConnectionProvider() throws PersistenceException {
        return true;
    }

    /** Whether a workspace element has changes not yet shared (no version control here). */
    public boolean isModified(Object element) {
        return false;
    }

    @Override
    public RepositoryContext getRepositoryContext() {
        return (RepositoryContext) CoreRuntimePlugin.getInstance().getContext().getProperty(Context.REPOSITORY_CONTEXT_KEY);
    }

    @Override
    public String getNextId() {
        return EcoreUtil.generateUUID();
    }

    @Override
    public void create(Item item, IPath path, boolean... isImportItem) throws PersistenceException {
        Property property = item.getProperty();
        if (property.getId() == null) {
            property.setId(getNextId());
        }
        if (property.getVersion() == null) {
            property.setVersion("0.1"); //$NON-NLS-1$
        }
        if (property.getModificationDate() == null) {
            property.setModificationDate(new Date());
        }
        item.getState().setPath(path == null ? "" : path.toPortableString()); //$NON-NLS-1$
        items.put(property.getId(), item);
        // When the current project has no workspace project, the item is kept only in memory in
        // this stub, and isImportItem is ignored; the host studio writes each created item into
        // its project.
        write(item, path);
    }

    /** The workspace project of the current project, or null. */
    private static IProject workspaceProject() {
        Project project = ProjectManager.getInstance().getCurrentProject();
        IProject workspaceProject = project == null ? null
                : ResourcesPlugin.getWorkspace().getRoot().getProject(project.getTechnicalLabel());
        return workspaceProject == null || !workspaceProject.exists() ? null : workspaceProject;
    }

    private void write(Item item, IPath path) throws PersistenceException {
        IProject workspaceProject = workspaceProject();
        if (workspaceProject == null) {
            return;
        }
        ERepositoryObjectType type = ERepositoryObjectType.getItemType(item);
        Resource propertyResource = resourceManager.createPropertyResource(workspaceProject, item, path, type);
        propertyResource.getContents().add(item.getProperty());
        propertyResource.getContents().add(item);
        Resource itemResource = null;
        for (IRepositoryContentHandler handler : RepositoryContentManager.getHandlers()) {
            if (type != null && type == handler.getRepositoryObjectType(item)) {
                itemResource = handler.create(workspaceProject, item, item.eClass().getClassifierID(), path);
            }
        }
        if (itemResource == null && item instanceof FileItem && ((FileItem) item).getContent() != null) {
            itemResource = resourceManager.createItemResource(workspaceProject, item, path, type, true);
            itemResource.getContents().add(((FileItem) item).getContent());
        }
        resourceManager.saveResource(item.getProperty());
        if (itemResource != null && !itemResource.getContents().isEmpty()) {
            resourceManager.saveResource(itemResource.getContents().get(0));
        }
    }

    @Override
    public Item copy(Item item, IPath path) throws PersistenceException, BusinessException {
        // into a folder that holds the name already (its own folder): a free name, not over the item
        String name = item.getProperty().getLabel();
        while (!isPathValid(ERepositoryObjectType.getItemType(item), path, name)) {
            name += "_copy";
        }
        return copy(item, path, name);
    }

    @Override
    public Item copy(Item item, IPath path, String newName) throws PersistenceException, BusinessException {
        Item copy = EcoreUtil.copy(item);
        if (copy instanceof FileItem && ((FileItem) copy).getContent() == null) {
            // an item read from its property file: its content is in its own resource
            ((FileItem) copy).setContent(EcoreUtil.copy(readContent(item)));
        }
        Property property = EcoreUtil.copy(item.getProperty());
        property.setId(null);
        property.setLabel(newName);
        property.setItem(copy);
        copy.setProperty(property);
        create(copy, path);
        return copy;
    }

    private ByteArray readContent(Item item) throws PersistenceException {
        Resource resource = resourceManager.getItemResource(item);
        try {
            if (resource != null && !resource.isLoaded()) {
                resource.load(null);
            }
        } catch (IOException e) {
            throw new PersistenceException(e);
        }
        return resource == null || resource.getContents().isEmpty() ? null : (ByteArray) resource.getContents().get(0);
    }

    @Override
    public void save(Item item, boolean... isMigrationTask) throws PersistenceException {
        if (item.getProperty() != null) {
            // isMigrationTask is ignored, and only the property resource is saved in this stub,
            // while the host studio also saves the content resource of the item.
            save(item.getProperty());
        }
    }

    @Override
    public void save(Property property, String... originalNameAndVersion) throws PersistenceException {
        Item item = property.getItem();
        if (item != null) {
            items.put(property.getId(), item);
            if (property.eResource() != null) {
                // renamed (the original name given): its files take the new name
                if (originalNameAndVersion.length > 0 && !originalNameAndVersion[0].equals(property.getLabel())) {
                    resourceManager.renameResources(property, originalNameAndVersion[0]);
                }
                resourceManager.saveResource(property);
            }
        }
    }

    @Override
    public void saveProject(Project project) throws PersistenceException {
        if (project != null && project.getEmfProject().eResource() != null) {
            resourceManager.saveResource(project.getEmfProject());
        }
    }

    @Override
    public void deleteObjectPhysical(IRepositoryViewObject object) throws PersistenceException {
        // This stub only drops the item from memory and leaves on disk any files that write() made
        // for it, whereas the host studio deletes the resources of the item from the project.
        items.remove(object.getId());
    }

    @Override
    public List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type) throws PersistenceException {
        return getAll(project, type, false, false);
    }

    @Override
    public List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type, boolean withDeleted,
            boolean allVersions) throws PersistenceException {
        // The project and allVersions arguments are ignored in this stub: each stored item of the
        // type gives one view, while the host studio reads the given project and can list every
        // version.
        List<IRepositoryViewObject> objects = new ArrayList<>();
        for (Item item : items.values()) {
            if ((type == null || type == ERepositoryObjectType.getItemType(item))
                    && (withDeleted || !item.getState().isDeleted())) {
                objects.add(new RepositoryViewObject(item.getProperty()));
            }
        }
        return objects;
    }

    /** The stored item of this id, or null. */
    public Item getItem(String id) {
        return id == null ? null : items.get(id);
    }

    @Override
    public Folder createFolder(Project project, ERepositoryObjectType type, IPath path, String label)
            throws PersistenceException {
        FolderItem folderItem = PropertiesFactory.eINSTANCE.createFolderItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(getNextId());
        property.setLabel(label);
        property.setItem(folderItem);
        IPath folderPath = (path == null ? Path.EMPTY : path).append(label);
        folderItem.getState().setPath(folderPath.toPortableString());
        FolderItem parent = getFolderItem(project, type, path);
        if (parent != null) {
            folderItem.setParent(parent);
            parent.getChildren().add(folderItem);
        }
        folders.put(folderKey(type, folderPath), folderItem);
        return new Folder(property, type);
    }

    @Override
    public FolderItem getFolderItem(Project project, ERepositoryObjectType type, IPath path) {
        if (path == null || path.isEmpty()) {
            // the folder of the type itself, which every project has
            return folders.computeIfAbsent(folderKey(type, path), key -> {
                FolderItem root = PropertiesFactory.eINSTANCE.createFolderItem();
                Property property = PropertiesFactory.eINSTANCE.createProperty();
                property.setId(getNextId());
                property.setLabel(type.getFolder());
                property.setItem(root);
                root.getState().setPath(""); //$NON-NLS-1$
                return root;
            });
        }
        return folders.get(folderKey(type, path));
    }

    private static String folderKey(ERepositoryObjectType type, IPath path) {
        return type + ":" + (path == null ? "" : path.makeRelative().removeTrailingSeparator().toPortableString()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public void moveFolder(ERepositoryObjectType type, IPath sourcePath, IPath targetPath)
            throws PersistenceException, BusinessException {
        IPath newPath = targetPath.append(sourcePath.lastSegment());
        for (Item item : items.values()) {
            IPath itemPath = new Path(item.getState().getPath() == null ? "" : item.getState().getPath()); //$NON-NLS-1$
            if (type == ERepositoryObjectType.getItemType(item) && sourcePath.isPrefixOf(itemPath)) {
                // Only the paths of the stored items change in this stub; the folder items kept in
                // memory and any files on disk stay where they were, while the host studio moves
                // the folder in the project.
                item.getState().setPath(newPath.append(itemPath.removeFirstSegments(sourcePath.segmentCount()))
                        .toPortableString());
            }
        }
    }

    @Override
    public void moveObjectMulti(IRepositoryViewObject[] objects, IPath targetPath,
            Map<IRepositoryViewObject, IPath> sourcePaths) throws PersistenceException, BusinessException {
        for (IRepositoryViewObject object : objects) {
            Item item = object.getProperty().getItem();
            if (item != null) {
                // sourcePaths is ignored and no file moves in this stub, while the host studio
                // moves the resources of each item into the target folder.
                item.getState().setPath(targetPath.toPortableString());
            }
        }
    }

    @Override
    public boolean isPathValid(ERepositoryObjectType type, IPath path, String label) throws PersistenceException {
        String folder = path == null ? "" : path.toPortableString(); //$NON-NLS-1$
        for (Item item : items.values()) {
            if (type == ERepositoryObjectType.getItemType(item) && label.equalsIgnoreCase(item.getProperty().getLabel())
                    && folder.equals(item.getState().getPath())) {
                return false;
            }
        }
        // the items stored in the folder: their property files "<label>_<version>.properties"
        IProject workspaceProject = workspaceProject();
        IFolder stored = workspaceProject == null || type == null || type.getFolder() == null ? null
                : workspaceProject.getFolder(new Path(type.getFolder()).append(folder));
        Pattern name = Pattern.compile(Pattern.quote(label) + "_[0-9.]+\\." + XmiResourceManager.PROPERTIES_EXTENSION,
                Pattern.CASE_INSENSITIVE);
        try {
            for (IResource member : stored != null && stored.exists() ? stored.members() : new IResource[0]) {
                if (name.matcher(member.getName()).matches()) {
                    return false;
                }
            }
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
        return true;
    }

    @Override
    public ERepositoryStatus getStatus(Item item) {
        if (item == null) {
            return ERepositoryStatus.DEFAULT;
        }
        if (item.getState().isDeleted()) {
            return ERepositoryStatus.DELETED;
        }
        // Any lock reads as held by the current user in this stub, while the host studio also
        // tells apart a lock held by another user.
        return item.getState().isLocked() ? ERepositoryStatus.LOCK_BY_USER : ERepositoryStatus.DEFAULT;
    }

    @Override
    public ERepositoryStatus getStatus(IRepositoryViewObject object) {
        return getStatus(object.getProperty().getItem());
    }

    @Override
    public ERepositoryStatus getStatus(InformationLevel level) {
        if (level == InformationLevel.ERROR) {
            return ERepositoryStatus.ERROR;
        }
        return level == InformationLevel.WARN ? ERepositoryStatus.WARN : ERepositoryStatus.DEFAULT;
    }

    @Override
    public boolean isEditableAndLockIfPossible(Item item) {
        if (!getStatus(item).isEditable()) {
            return false;
        }
        item.getState().setLocked(true);
        return true;
    }

    @Override
    public void lock(Item item) throws PersistenceException, LoginException {
        item.getState().setLocked(true);
    }

    @Override
    public void lock(IRepositoryViewObject object) throws PersistenceException, LoginException {
        lock(object.getProperty().getItem());
    }

    @Override
    public void unlock(Item item) throws PersistenceException, LoginException {
        item.getState().setLocked(false);
    }

    @Override
    public void unlock(IRepositoryViewObject object) throws PersistenceException, LoginException {
        unlock(object.getProperty().getItem());
    }

    @Override
    public boolean isUserReadOnlyOnCurrentProject() {
        // Fixed false in this stub, while the host studio answers from the rights of the user on
        // the current project.
        return false;
    }

    @Override
    public void executeRepositoryWorkUnit(RepositoryWorkUnit<?> workUnit) {
        try {
            workUnit.executeRun();
        } catch (PersistenceException | LoginException e) {
            ExceptionHandler.process(e);
        }
    }
}
