/*
 * Pastes clipboard resources into transform repository folders. init reads the selection and the
 * clipboard and records the shell, viewer, targetType and whether the copy comes from standard
 * references. It also fills pasteMap, which maps each target folder to the clipboard resources
 * whose repository type fits that folder. doRun reads that state inside a workspace runnable, so
 * init must run against the current selection before each run. Sample file folders are copied with
 * the Eclipse file operation, standard references through TransformCopyOperation, and other items
 * through the repository factory. When the clipboard holds only external file paths, those files
 * are copied into the selected sample folder.
 */
package org.talend.transform.views.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.CopyFilesAndFoldersOperation;
import org.eclipse.ui.part.ResourceTransfer;
import org.talend.commons.exception.BusinessException;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.image.EImage;
import org.talend.commons.ui.runtime.image.ImageProvider;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.ResourceModelUtils;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.model.nodes.IProjectRepositoryNode;
import org.talend.transform.views.Messages;
import org.talend.transform.views.actions.actionHelper.TransformCopyOperation;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformResourceUtil;

/**
 * Whether the action is enabled is decided entirely in init, and each newly constructed action
 * becomes the instance returned by getInstance.
 */
public class PasteAction extends AbsSvnAutoCommitAction {

    /**
     * Repository type of the paste target: set from the selected resource in init, read by doRun
     * when the clipboard holds only file paths, and overwritten for each container during the copy
     * loop.
     */
    private ERepositoryObjectType targetType;

    /**
     * Maps each target container to the clipboard resources accepted for it; init rebuilds it
     * empty every time, so an empty map means no resource transfer was found on the clipboard.
     */
    private Map<IResource, List<IResource>> pasteMap;

    /**
     * True when the first resource on the clipboard is a standard reference; it picks the copy
     * path for the whole paste, not for each resource.
     */
    private boolean fromStandardRef;

    private Clipboard clipboard;

    private Shell shell;

    /**
     * Holds the most recently constructed instance; each constructor call replaces it.
     */
    private static PasteAction singleton;

    private TreeViewer viewer;

    public PasteAction(Clipboard clipboard) {
        super();
        setText(Messages.PasteAction_paste_menu);
        setId(ActionFactory.PASTE.getId());
        setImageDescriptor(ImageProvider.getImageDesc(EImage.PASTE_ICON));
        this.clipboard = clipboard;
        singleton = this;
    }

    /**
     * Returns the last constructed PasteAction, or null if none has been built yet.
     */
    public static PasteAction getInstance() {
        return singleton;
    }

    @Override
    protected void doRun() {
        IWorkspaceRunnable op = new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) {
                try {
                    // A non-empty map means init found resource transfers on the clipboard;
                    // otherwise only operating-system file paths can be pasted.
                    if (!pasteMap.isEmpty()) {
                        for (IResource container : pasteMap.keySet()) {
                            // Each container is handled by its own type, so one paste can mix
                            // sample folders and item folders.
                            targetType = TransformResourceUtil.getType(container);
                            IPath relativePath = TransformResourceUtil.getRelativeFolderPath(container);
                            List<IResource> list = pasteMap.get(container);
                            IResource[] toPast = list.toArray(new IResource[list.size()]);
                            // Sample file folders hold plain workspace files, so they are copied
                            // with the Eclipse operation in this thread, under the runnable's
                            // progress monitor.
                            if (TransformResourceUtil.isSampleFileResource(targetType)) {
                                CopyFilesAndFoldersOperation operation = new CopyFilesAndFoldersOperation(shell);
                                operation.copyResourcesInCurrentThread(toPast, (IContainer) container, monitor);
                            } else {
                                // Standard references go through the transform copy operation,
                                // which is also given the viewer.
                                if (fromStandardRef) {
                                    TransformCopyOperation operation = new TransformCopyOperation(
                                            shell);
                                    operation.copyResources(toPast, (IContainer) container, viewer);
                                } else {
                                    // Other resources are copied as repository items into the
                                    // container's relative folder path; a resource that has no
                                    // property is skipped.
                                    for (IResource obj : toPast) {
                                        Property property = TransformContentManager.getInstance().getProperty(obj);
                                        if (property != null) {
                                            Item selectedItem = property.getItem();
                                            factory.copy(selectedItem, relativePath);
                                        }
                                    }
                                }
                            }
                        }
                    } else if (TransformResourceUtil.isSampleFileResource(targetType)) {
                        // Paste of external files: the target is the selected folder, or the
                        // parent of a selected file, and the paths come from the FileTransfer that
                        // init checked was non-empty.
                        IResource firstElement = (IResource) selection.getFirstElement();
                        if (firstElement instanceof IFile) {
                            firstElement = firstElement.getParent();
                        }
                        FileTransfer fileTransfer = FileTransfer.getInstance();
                        String[] fileData = (String[]) clipboard.getContents(fileTransfer);
                        CopyFilesAndFoldersOperation operation = new CopyFilesAndFoldersOperation(shell);
                        operation.copyFilesInCurrentThread(fileData, (IContainer) firstElement, monitor);
                    }
                } catch (PersistenceException e) {
                    ExceptionHandler.process(e);
                } catch (BusinessException e) {
                    ExceptionHandler.process(e);
                }
            }
        };
        runTheWorkspaceRunnable(op);
    }

    /**
     * Returns the resource itself when it is already a folder, otherwise asks it for a folder
     * adapter, which gives null when none exists.
     */
    protected IFolder getFolder(IResource resource) {
        if (resource instanceof IFolder) {
            return (IFolder) resource;
        }
        return ((IAdaptable) resource).getAdapter(IFolder.class);
    }

    /**
     * Same lookup as getFolder, but for files.
     */
    protected IFile getFile(IResource resource) {
        if (resource instanceof IFile) {
            return (IFile) resource;
        }
        return ((IAdaptable) resource).getAdapter(IFile.class);
    }

    /**
     * Recomputes all paste state from the selection and the clipboard and sets the enabled flag;
     * every early return leaves the action disabled.
     */
    @Override
    public void init(TreeViewer viewer, IStructuredSelection sel) {
        try {
            this.viewer = viewer;
            // Reset here so that state from an earlier selection never carries over into this
            // paste.
            pasteMap = new HashMap<IResource, List<IResource>>();
            fromStandardRef = false;
            if (viewer != null) {
                // The dialogs of the copy operations are parented to the viewer's shell, or to the
                // default shell when there is no viewer.
                shell = viewer.getTree().getShell();
            } else {
                shell = DisplayUtils.getDefaultShell(true);
            }
            List<IResource> targetContainers = new ArrayList<IResource>();
            selection = sel;

            if (selection.isEmpty()) {
                setEnabled(false);
                return;
            }
            // Users who are read-only on the current project can never paste.
            if (factory.isUserReadOnlyOnCurrentProject()) {
                setEnabled(false);
                return;
            }

            Object targetObject = selection.getFirstElement();
            if (!(targetObject instanceof IResource)) {
                // A repository node is accepted only when it belongs to the current main project
                // and is the hierarchical mapper root.
                if (!(targetObject instanceof RepositoryNode)) {
                    setEnabled(false);
                    return;
                }
                RepositoryNode repNode = (RepositoryNode) targetObject;
                if (!ProjectManager.getInstance().isInCurrentMainProject(repNode)) {
                    setEnabled(false);
                    return;
                }
                ERepositoryObjectType rootType = (ERepositoryObjectType) repNode
                        .getProperties(IRepositoryNode.EProperties.CONTENT_TYPE);

                if (rootType != TransformRepositoryNodeType.HIERARCHICAL_MAPPER) {
                    setEnabled(false);
                    return;
                }

                // Pasting on that root targets the folder of every transform subtype; the
                // clipboard resources are later sorted into the folders whose type matches.
                IProjectRepositoryNode root = repNode.getRoot();
                Project project = root.getProject();
                IProject fsProject = ResourceModelUtils.getProject(project);
                for (ERepositoryObjectType repType : TransformRepositoryNodeType.getTransformSubTypes()) {
                    targetContainers.add(ResourceUtils.getFolder(fsProject, repType.getFolder(), true));
                }
            } else {
                if (!TransformResourceUtil.isInCurrentMainProject((IResource) targetObject)) {
                    setEnabled(false);
                    return;
                }
                // A selected file stands for its parent folder as the paste target.
                targetType = TransformResourceUtil.getType((IResource) targetObject);
                if (targetObject instanceof IFile) {
                    targetContainers.add(((IResource) targetObject).getParent());
                } else {
                    targetContainers.add((IResource) targetObject);
                }

            }

            if (targetContainers.isEmpty()) {
                setEnabled(false);
                return;
            }

            // files selection in clipboard
            Object transferedSelection = clipboard.getContents(ResourceTransfer.getInstance());
            // Without resource transfers, only a sample-data resource target can take
            // operating-system file paths; any other target is disabled.
            if (transferedSelection == null) {
                if (targetObject instanceof IResource && TransformResourceUtil.isSampleFileResource(targetType)) {
                    FileTransfer fileTransfer = FileTransfer.getInstance();
                    String[] fileData = (String[]) clipboard.getContents(fileTransfer);
                    if (fileData == null || fileData.length == 0) {
                        setEnabled(false);
                        return;
                    }
                    setEnabled(true);
                } else {
                    setEnabled(false);
                    return;
                }
            } else {
                IResource[] selectionInClipboard = (IResource[]) transferedSelection;
                if (selectionInClipboard.length == 0) {
                    setEnabled(false);
                    return;
                }

                // Only the first clipboard resource decides fromStandardRef.
                fromStandardRef = TransformResourceUtil.isStandardReferenceResource(selectionInClipboard[0]);

                caculateValidPastResource(selectionInClipboard, targetContainers);
                // Enabled only if at least one container received a resource; for example, map
                // files copied onto a sample folder leave one empty list, so the action stays
                // disabled.
                boolean empty = true;
                for (List<IResource> toPast : pasteMap.values()) {
                    if (!toPast.isEmpty()) {
                        empty = false;
                        break;
                    }
                }
                setEnabled(!empty);
            }
        } catch (PersistenceException e) {
            setEnabled(false);
        }

    }

    /**
     * Filters clipboard resources down to those pasteable into a folder of targetType, recursing
     * into containers. For example, /P (one path segment) is always expanded into its members, and
     * /P/folder (two segments) is expanded only when its type matches. /P/folder/a.x (three or
     * more segments) is added itself when its type matches, and a MAPS target also accepts
     * DSQL_MAPS resources.
     */
    private List<IResource> getValidPastResource(IResource[] selectionInClipboard, ERepositoryObjectType targetType) {
        List<IResource> toPaste = new ArrayList<IResource>();
        try {

            for (IResource resource : selectionInClipboard) {
                if (resource.getFullPath().segmentCount() < 2 && resource instanceof IContainer) {
                    toPaste.addAll(getValidPastResource(ResourceUtils.getMembers((IContainer) resource), targetType));

                } else {
                    ERepositoryObjectType type = TransformResourceUtil.getType(resource);
                    if (type == targetType
                            || (targetType == TransformRepositoryNodeType.MAPS && type == TransformRepositoryNodeType.DSQL_MAPS)) {
                        if (resource.getFullPath().segmentCount() == 2 && resource instanceof IContainer) {
                            toPaste.addAll(getValidPastResource(ResourceUtils.getMembers((IContainer) resource), targetType));
                        } else {
                            toPaste.add(resource);
                        }
                    }

                }
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
        }
        return toPaste;
    }

    /**
     * For each target container, appends the clipboard resources valid for that container's type;
     * a container listed twice gets its matches twice in the same list. Null inputs leave pasteMap
     * untouched.
     */
    private void caculateValidPastResource(IResource[] selectionInClipboard, List<IResource> targetContainers) {
        if (selectionInClipboard == null || targetContainers == null) {
            return;
        }
        for (IResource container : targetContainers) {
            List<IResource> list = pasteMap.get(container);
            if (list == null) {
                list = new ArrayList<IResource>();
                pasteMap.put(container, list);
            }
            ERepositoryObjectType containerType = TransformResourceUtil.getType(container);
            list.addAll(getValidPastResource(selectionInClipboard, containerType));
        }
    }
}
