// Stand-in for the host studio's IProxyRepositoryFactory (org.talend.repository.model): the repository of the
// studio's items.
package org.talend.repository.model;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.InformationLevel;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.Folder;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.repository.RepositoryWorkUnit;

public interface IProxyRepositoryFactory {

    RepositoryContext getRepositoryContext();

    String getNextId();

    void create(Item item, IPath path, boolean... isImportItem) throws PersistenceException;

    Item copy(Item item, IPath path) throws PersistenceException, BusinessException;

    Item copy(Item item, IPath path, String newName) throws PersistenceException, BusinessException;

    void save(Item item, boolean... isMigrationTask) throws PersistenceException;

    void save(Property property, String... originalNameAndVersion) throws PersistenceException;

    void saveProject(Project project) throws PersistenceException;

    void deleteObjectPhysical(IRepositoryViewObject object) throws PersistenceException;

    List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type) throws PersistenceException;

    List<IRepositoryViewObject> getAll(Project project, ERepositoryObjectType type, boolean withDeleted,
            boolean allVersions) throws PersistenceException;

    Folder createFolder(Project project, ERepositoryObjectType type, IPath path, String label)
            throws PersistenceException;

    FolderItem getFolderItem(Project project, ERepositoryObjectType type, IPath path);

    void moveFolder(ERepositoryObjectType type, IPath sourcePath, IPath targetPath)
            throws PersistenceException, BusinessException;

    void moveObjectMulti(IRepositoryViewObject[] objects, IPath targetPath, Map<IRepositoryViewObject, IPath> sourcePaths)
            throws PersistenceException, BusinessException;

    boolean isPathValid(ERepositoryObjectType type, IPath path, String label) throws PersistenceException;

    ERepositoryStatus getStatus(Item item);

    ERepositoryStatus getStatus(IRepositoryViewObject object);

    ERepositoryStatus getStatus(InformationLevel level);

    boolean isEditableAndLockIfPossible(Item item);

    void lock(Item item) throws PersistenceException, LoginException;

    void lock(IRepositoryViewObject object) throws PersistenceException, LoginException;

    void unlock(Item item) throws PersistenceException, LoginException;

    void unlock(IRepositoryViewObject object) throws PersistenceException, LoginException;

    boolean isUserReadOnlyOnCurrentProject();

    void executeRepositoryWorkUnit(RepositoryWorkUnit<?> workUnit);
}
