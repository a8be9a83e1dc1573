package org.talend.transform.views.dnd;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.FrameworkUtil;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.runtime.exception.MessageBoxExceptionHandler;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.RepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.i18n.Messages;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.transform.views.actions.CreateFakeAction;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.utils.RepositoryPathUpdateUtil;
import org.talend.transform.views.utils.TransformResourceUtil;

/**
 * Performs a drag-and-drop copy or move of repository files and folders onto targetNode inside a
 * repository work unit.
 */
public class MoveResource {

    private IResource targetNode;

    private Object data;

    private DropTargetEvent event;

    public MoveResource(DropTargetEvent event, IResource targetNode, Object data) {
        this.targetNode = targetNode;
        this.data = data;
        this.event = event;
    }

    /**
     * data must be an IStructuredSelection. Errors from the copy or move are handled inside the
     * work unit, so the result is true in every case.
     */
    public boolean performDrop(final int operation) {
        boolean toReturn = true;

        final IStructuredSelection selection = (IStructuredSelection) this.data;

        CreateFakeAction createFakeAction = new CreateFakeAction();

        RepositoryWorkUnit<Object> workUnit = new RepositoryWorkUnit<Object>("Save BaseMainNode", createFakeAction) {

            @Override
            protected void run() throws LoginException, PersistenceException {
                try {
                    switch (operation) {
                    case DND.DROP_COPY: {
                        performCopy(selection);
                        break;
                    }
                    case DND.DROP_MOVE: {
                        performMove(selection);
                        break;
                    }
                    // For DROP_DEFAULT the event detail decides. Any other detail, and any other
                    // operation, does nothing.
                    case DND.DROP_DEFAULT: {
                        if (event.detail == DND.DROP_COPY) {
                            performCopy(selection);
                        } else if (event.detail == DND.DROP_MOVE) {
                            performMove(selection);
                        }
                        break;
                    }
                    }
                } catch (Exception e) {
                    ExceptionHandler.process(e);
                }
            }
        };
        ProxyRepositoryFactory.getInstance().executeRepositoryWorkUnit(workUnit);

        return toReturn;
    }

    /**
     * Copies only files that have a repository Property; folders in the selection are ignored.
     * Each item goes to the folder path derived from targetNode.
     */
    private void performCopy(final IStructuredSelection selection) {
        final IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();

        IWorkspaceRunnable op = new IWorkspaceRunnable() {

            public void run(IProgressMonitor monitor) {
                try {

                    List<?> selectItems = selection.toList();
                    for (Object object : selectItems) {
                        if (object instanceof IFile) {
                            IFile sourceNode = (IFile) object;
                            String jobNameValue = null;
                            org.eclipse.core.runtime.IPath relativePath = TransformResourceUtil
                                    .getRelativeFolderPath(targetNode);
                            Property property = TransformContentManager.getInstance().getProperty(sourceNode);
                            if (property != null) {
                                Item selectedItem = property.getItem();
                                factory.copy(selectedItem, relativePath, jobNameValue);
                            }
                        }
                    }
                } catch (PersistenceException e) {
                    ExceptionHandler.process(e);
                } catch (BusinessException e) {
                    ExceptionHandler.process(e);
                }
            }
        };
        IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {

            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                try {
                    ISchedulingRule schedulingRule = workspace.getRoot();
                    // the update the project files need to be done in the workspace runnable to avoid all
                    // notification
                    // of changes before the end of the modifications.
                    workspace.run(op, schedulingRule, IWorkspace.AVOID_UPDATE, monitor);
                } catch (CoreException e) {
                    throw new InvocationTargetException(e);
                }
            }
        };

        try {
            // Runs in the UI thread (fork false) and cannot be cancelled. A CoreException reaches
            // here wrapped in InvocationTargetException.
            PlatformUI.getWorkbench().getProgressService().run(false, false, iRunnableWithProgress);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Moves files and whole folders. Locked files are skipped with a message, and a folder
     * containing any locked file is skipped entirely; the remaining items are still moved.
     */
    private void performMove(final IStructuredSelection selection) {
        final IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();

        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

            public void run(IProgressMonitor monitor) throws CoreException {
                try {
                    org.eclipse.core.runtime.IPath targetPath = targetNode.getFullPath();
                    List<?> selectItems = selection.toList();
                    List<Property> itemsToMove = new ArrayList<Property>();
                    // New portable path to old portable path, passed to
                    // RepositoryPathUpdateUtil.updateResourceMove.
                    Map<String, String> pathMap = new HashMap<String, String>();
                    List<IRepositoryViewObject> fileArray = new ArrayList<IRepositoryViewObject>();
                    Map<IRepositoryViewObject, IPath> map = new HashMap<IRepositoryViewObject, IPath>();
                    for (Object object : selectItems) {
                        if (object instanceof IFile) {
                            Property property = TransformContentManager.getInstance().getProperty((IFile) object);
                            if (property != null) {
                                boolean isLock = property.getItem().getState().isLocked();

                                IProxyRepositoryFactory repositoryFactory = ProxyRepositoryFactory.getInstance();
                                ERepositoryStatus status = repositoryFactory.getStatus(property.getItem());
                                // Both the item state and the factory status are checked; any of
                                // these locks blocks the move.
                                if (isLock || status == ERepositoryStatus.LOCK_BY_OTHER
                                        || status == ERepositoryStatus.LOCK_BY_USER) {
                                    MessageDialog
                                            .openInformation(
                                                    Display.getCurrent().getActiveShell(),
                                                    Messages.getString("RepositoryDropAdapter_moveTitle"), org.talend.transform.views.Messages.MoveResource_fileLocked_info);//$NON-NLS-1$
                                    continue;
                                }

                                IRepositoryViewObject o = new RepositoryViewObject(property);
                                // Drops the project and the first folder segment:
                                // /P/maps/sub/a.xml gives sub/a.xml. Shorter paths get no map
                                // entry.
                                if (((IFile) object).getFullPath().segmentCount() >= 2) {
                                    map.put(o, ((IFile) object).getFullPath().removeFirstSegments(2));
                                }
                                fileArray.add(o);
                                itemsToMove.add(property);
                                // Dropping onto a file moves into that file's parent folder.
                                if (targetNode instanceof IFile) {
                                    targetPath = targetNode.getParent().getFullPath();
                                }
                                org.eclipse.core.runtime.IPath path = targetPath.append(property.getLabel());
                                // The new name comes from the property label, not the file name:
                                // target /P/maps/dest, label "order", extension "xml" gives
                                // /P/maps/dest/order.xml.
                                String newPath = path.addFileExtension(property.getItem().getFileExtension()).toPortableString();
                                pathMap.put(newPath, ((IFile) object).getFullPath().toPortableString());
                            }
                        } else if (object instanceof IFolder) {
                            List<IFile> allLockFile = getAllLockFile((IFolder) object);
                            if (allLockFile.size() > 0) {
                                MessageDialog
                                        .openInformation(
                                                Display.getCurrent().getActiveShell(),
                                                Messages.getString("RepositoryDropAdapter_moveTitle"), org.talend.transform.views.Messages.MoveResource_filesLocked_info); //$NON-NLS-1$
                                continue;
                            }
                            ERepositoryObjectType sourceType = TransformResourceUtil.getType((IResource) object);
                            // Members are collected before moveFolder, while they are still at
                            // their old paths. Both paths need at least two segments for
                            // removeFirstSegments(2) to leave a repository path.
                            if (((IFolder) object).getFullPath().segmentCount() >= 2 && targetPath.segmentCount() >= 2) {
                                collectFileMovedInFolder((IFolder) object, ((IFolder) object).getParent().getFullPath(), targetPath,
                                        itemsToMove, pathMap);
                                factory.moveFolder(sourceType, ((IFolder) object).getFullPath().removeFirstSegments(2),
                                        targetPath.removeFirstSegments(2));
                            }
                        }
                    }
                    // All files go in one moveObjectMulti call to the same target folder.
                    if (fileArray.size() > 0) {
                        IRepositoryViewObject[] objectArray = new IRepositoryViewObject[fileArray.size()];
                        for (int i = 0; i < fileArray.size(); i++) {
                            objectArray[i] = fileArray.get(i);
                        }
                        factory.moveObjectMulti(objectArray, targetPath.removeFirstSegments(2), map);
                    }
                    // Path update runs after both folder and file moves, with entries from both.
                    if (itemsToMove.size() > 0) {
                        RepositoryPathUpdateUtil.updateResourceMove(itemsToMove, pathMap);
                    }
                } catch (PersistenceException pe) {
                    // Wrapped so the caller can show the persistence error; BusinessException is
                    // only logged.
                    throw new CoreException(new Status(Status.ERROR, FrameworkUtil.getBundle(this.getClass()).getSymbolicName(),
                            "persistance error", pe)); //$NON-NLS-1$
                } catch (BusinessException e) {
                    ExceptionHandler.process(e);
                }
            }

        };
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        try {
            ISchedulingRule schedulingRule = workspace.getRoot();
            // the update the project files need to be done in the workspace runnable to avoid all
            // notification
            // of changes before the end of the modifications.
            workspace.run(runnable, schedulingRule, IWorkspace.AVOID_UPDATE, null);
        } catch (CoreException e) {
            // The wrapped cause is shown when present, otherwise the CoreException itself.
            MessageBoxExceptionHandler.process(e.getCause() != null ? e.getCause() : e);
        }
    }

    /**
     * movedRootPath is the moved folder's parent, so the folder's own name is kept: moving
     * /P/maps/a containing /P/maps/a/b/x.xml onto /P/maps/t maps /P/maps/t/a/b/x.xml to the old
     * path. Recurses into subfolders.
     */
    private void collectFileMovedInFolder(IFolder folder, org.eclipse.core.runtime.IPath movedRootPath,
            org.eclipse.core.runtime.IPath targetPath, List<Property> itemsToMove, Map<String, String> pathMap) {
        try {
            for (IResource resource : folder.members()) {
                if (resource instanceof IFile) {
                    Property property = TransformContentManager.getInstance().getProperty(resource);
                    if (property != null) {
                        itemsToMove.add(property);
                        org.eclipse.core.runtime.IPath newPath = targetPath.append(resource.getFullPath().makeRelativeTo(movedRootPath));
                        pathMap.put(newPath.toPortableString(), resource.getFullPath().toPortableString());
                    }
                } else if (resource instanceof IFolder) {
                    collectFileMovedInFolder((IFolder) resource, movedRootPath, targetPath, itemsToMove, pathMap);
                }
            }
        } catch (CoreException e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * Callers only test for non-empty. The scan of a folder stops at its first locked file;
     * subfolders visited earlier may already have added theirs.
     */
    private List<IFile> getAllLockFile(IFolder folder) throws CoreException {
        List<IFile> files = new ArrayList<IFile>();
        for (IResource re : folder.members()) {
            if (re instanceof IFile) {
                Property property = TransformContentManager.getInstance().getProperty(re);
                if (property != null) {
                    boolean isLock = property.getItem().getState().isLocked();
                    IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
                    ERepositoryStatus status = factory.getStatus(property.getItem());
                    if (isLock || status == ERepositoryStatus.LOCK_BY_OTHER || status == ERepositoryStatus.LOCK_BY_USER) {
                        files.add((IFile) re);
                        break;
                    }
                }
            } else if (re instanceof IFolder) {
                files.addAll(getAllLockFile((IFolder) re));
            }
        }
        return files;
    }
}
