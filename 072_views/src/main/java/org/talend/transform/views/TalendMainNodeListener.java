/*
 * Bridges the editor's node lifecycle callbacks and workbench part events to the repository,
 * running creation, save, post-save, delete and editor-open handling inside repository work units
 * executed by the shared proxy factory. beforeCreate records the new file's portable path in
 * lockAutoInSave and lockAutoInOpen. The next save and the next editor open consume those fields
 * to give their work units a CreateFakeAction. save writes each node's XML, ensures its repository
 * property exists and locks items that are open in an editor. partOpened locks DSQL maps,
 * partClosed unlocks items and clears the read-only flag, and beforeEditorOpen decides whether an
 * editor may open and marks files read-only when they can't be edited.
 */
package org.talend.transform.views;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseMainNodeWrapper;
import com.valtano.base.ExternalNodeListener;
import com.valtano.base.ICreatedNodePathListener;
import com.valtano.base.MainNodeListener;
import com.valtano.transform.EditorApi;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.dsql.DsqlMapFileUtils;

import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IElementStateListener;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.LoginException;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.commons.ui.runtime.image.OverlayImageProvider;
import org.talend.core.model.properties.Property;
import org.talend.core.model.relationship.RelationshipItemBuilder;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.repository.RepositoryWorkUnit;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.transform.views.actions.CreateFakeAction;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.utils.TransformResourceUtil;

public class TalendMainNodeListener implements MainNodeListener, IPartListener {

    /**
     * Repository proxy factory singleton shared by every work unit, lock, unlock and status query
     * in this class.
     */
    private final IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();

    /**
     * Set by init and returned by getExternalNodeListener.
     */
    private ExternalNodeListener externalNodeListener;

    /**
     * A single instance, registered in partOpened with the document provider of each text editor
     * showing a sample file.
     */
    private ElementStateListener stateListener;

    /**
     * Created lazily by addCreatedNodePathListener and reset to null when its last listener is
     * removed, so null means there are no listeners; save reports every saved node's path to each
     * one.
     */
    private HashSet<ICreatedNodePathListener> createdNodePathListeners;

    // Portable path of a file being created; its first open and first save
    // run their repository work units with a CreateFakeAction
    String lockAutoInOpen = null;
    /**
     * Both fields are set together by beforeCreate. save clears lockAutoInSave and
     * beforeEditorOpen clears lockAutoInOpen on every call, whether or not the path matched, so
     * each one affects at most the next save or open.
     */
    String lockAutoInSave = null;
    long previousUpdate = 0;

    public TalendMainNodeListener() {
        stateListener = new ElementStateListener();
    }

    @Override
    public void init(ExternalNodeListener listener) {
        externalNodeListener = listener;
    }

    @Override
    public void beforeImport() {

        // Passes this listener as the work unit's second argument. The run body does nothing, so
        // any effect of executing the unit comes from the factory's work-unit handling.
        RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>("Save BaseMainNode", this) { //$NON-NLS-1$
            @Override
            protected void run() throws LoginException, PersistenceException {
            }
        };

        factory.executeRepositoryWorkUnit(repositoryWorkUnit);
    }

    @Override
    public boolean beforeCreate(final IFile file, boolean importing) {

        // Remember the file for the first save
        if (file != null) {
            // The portable form always uses forward slashes, so save and beforeEditorOpen can
            // compare it with String.equals against getFullPath().toPortableString().
            lockAutoInSave = file.getFullPath().toPortableString();

            // Also remember it for the first editor open
            lockAutoInOpen = file.getFullPath().toPortableString();
        }

        RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>("Save BaseMainNode", this) { //$NON-NLS-1$

            @Override
            protected void run() throws LoginException, PersistenceException {
            }
        };

        // During an import the empty work unit is not executed, but the lock and deletion checks
        // below still run.
        if (!importing) {
            factory.executeRepositoryWorkUnit(repositoryWorkUnit);
        }

        // A null property means the file isn't a repository item yet, and creation is allowed.
        Property property = TransformContentManager.getInstance().getProperty(file);
        if (property != null) {
            boolean isLocked = false;
            // Deleted state is read first, and a deleted item skips the lock-status query.
            final boolean isDeleted = property.getItem().getState().isDeleted();

            if (!isDeleted) {
                ERepositoryStatus status = factory.getStatus(property.getItem());
                // Locks block creation only when the repository context is not in
                // editable-as-read-only mode; a lock by another user and a lock by the current
                // user both count.
                if (!factory.getRepositoryContext().isEditableAsReadOnly()) {
                    if ((status == ERepositoryStatus.LOCK_BY_OTHER) || (status == ERepositoryStatus.LOCK_BY_USER)) {
                        isLocked = true;
                    }
                }
            }

            if (isLocked || isDeleted) {
                // Copied into final locals because isLocked is reassigned above, and the anonymous
                // Runnable can only capture effectively final values.
                final boolean isLocked1 = isLocked;
                final boolean isDeleted1 = isDeleted;
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        // The message is built from the path without its first segment, then the
                        // item fragment bound with the deleted text or an empty string, then the
                        // locked text if the item is locked; e.g. /P/maps/a.map is shown as
                        // maps/a.map.
                        String errorMessage = NLS.bind(Messages.TalendMainNodeListener_creation_err, file
                                .getFullPath().removeFirstSegments(1).toPortableString())
                                + NLS.bind(Messages.TalendMainNodeListener_item, isDeleted1 ? Messages.TalendMainNodeListener_deleted_err
                                        : "") //$NON-NLS-1$
                                + (isLocked1 ? Messages.TalendMainNodeListener_locked_err : ""); //$NON-NLS-1$

                        MessageDialog.openError(null, Messages.TalendMainNodeListener_8, errorMessage);
                    }

                };
                // The dialog runs synchronously on the display thread when a display exists,
                // otherwise on the current thread, and creation is refused in both cases.
                Display display = DisplayUtils.getDisplay();
                if (display != null) {
                    display.syncExec(runnable);
                } else {
                    runnable.run();
                }
                return false;
            }
        }

        return true;
    }

    @Override
    public void created(BaseMainNode node) {
    }

    public void modified(BaseMainNode node) {
    }

    /**
     * Saves the nodes in three steps: notify the created-path listeners, pick a fake create action
     * if the just-created file is among the nodes, then run one forced-transaction work unit whose
     * workspace operation writes XML, ensures properties and locks open items.
     */
    public void save(final IProgressMonitor pm, final List<BaseMainNodeWrapper> nodes) {
        for (BaseMainNodeWrapper nodeWrapper : nodes) {
            BaseMainNode node = nodeWrapper.getBaseMainNode();
            // Listeners get the project name plus the OS-specific project-relative path; e.g.
            // project P with relative path maps/a.map gives P/maps/a.map on Unix and P/maps\a.map
            // on Windows.
            if (node.getResource() != null && createdNodePathListeners != null && !createdNodePathListeners.isEmpty()) {
                for (ICreatedNodePathListener nodeListener : createdNodePathListeners) {
                    nodeListener.addNewCreatedNodePath(node.getResource().getProject().getName() + "/" //$NON-NLS-1$
                            + node.getResource().getProjectRelativePath().toOSString());
                }
            }
        }

        // Stays null unless a saved node matches the path recorded by beforeCreate, in which case
        // the work unit is built with a CreateFakeAction.
        CreateFakeAction fakeAction = null;

        // Use a fake create action when the just created file is among the saved nodes
        // - the file names are in portable format
        if (lockAutoInSave != null) {
            for (BaseMainNodeWrapper nodeWrapper : nodes) {
                BaseMainNode node = nodeWrapper.getBaseMainNode();
                if (node.getResource() != null) {
                    if (lockAutoInSave.equals(node.getResource().getFullPath().toPortableString())) {
                        fakeAction = new CreateFakeAction();
                        break;
                    }
                }
            }
        }
        // Cleared whether or not a match was found, so only the first save after beforeCreate can
        // use the fake action.
        lockAutoInSave = null;

        RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>("Save BaseMainNode", fakeAction) { //$NON-NLS-1$

            @Override
            protected void run() throws LoginException, PersistenceException {

                IWorkspaceRunnable op = new IWorkspaceRunnable() {

                    @Override
                    public void run(IProgressMonitor monitor) {
                        try {
                            int i = 0;
                            int len = nodes.size();

                            // Accumulates the createPropertyIfNotExist results, so a single true
                            // among the nodes triggers one project save after the loop.
                            boolean folderResotred = false;

                            for (BaseMainNodeWrapper nodeWrapper : nodes) {
                                BaseMainNode node = nodeWrapper.getBaseMainNode();
                                // The XML runnable runs before the existence check. A node whose
                                // resource doesn't exist after it gets no subtask and no property.
                                Runnable saveXmlRunnable = nodeWrapper.getSaveXMLRunnable();
                                if (saveXmlRunnable != null) {
                                    saveXmlRunnable.run();
                                }

                                IFile resource = node.getResource();

                                if (!resource.exists()) {
                                    continue;
                                }

                                if (pm != null) {
                                    // i counts only nodes whose resource exists while len is the
                                    // whole list size; with three nodes and one missing, the last
                                    // subtask is bound with 2 and 3.
                                    pm.subTask(NLS.bind(Messages.TalendMainNodeListener_saveTask, ++i, len, node
                                            .getResource().getFullPath().toString()));
                                }

                                // The call comes before the ||, so it runs for every existing node
                                // even after folderResotred is already true.
                                folderResotred = TransformContentManager.getInstance().createPropertyIfNotExist(resource,
                                        null, nodeWrapper.getXmlContent())
                                        || folderResotred;
                            }

                            // save project if folder restored
                            if (folderResotred) {
                                ProxyRepositoryFactory.getInstance().saveProject(ProjectManager.getInstance().getCurrentProject());
                            }

                            // Lock the items that are open in an editor
                            for (BaseMainNodeWrapper nodeWrapper : nodes) {
                                // This separate pass runs only after the first pass has handled
                                // properties for all nodes and, if needed, the project was saved.
                                BaseMainNode node = nodeWrapper.getBaseMainNode();
                                IFile resource = node.getResource();

                                if (!resource.exists()) {
                                    continue;
                                }

                                // The window and page are looked up for each node. Without an
                                // active window or page, nothing is locked for that node.
                                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                                if (window == null)
                                    continue;

                                IWorkbenchPage page = window.getActivePage();
                                if (page == null)
                                    continue;

                                // Need to lock it if opened
                                IEditorReference[] referrences = page.getEditorReferences();
                                // Stops at the first editor whose file equals the resource, so
                                // each resource is locked at most once per save. A
                                // PartInitException from reading an editor's input skips just that
                                // editor.
                                for (IEditorReference er : referrences) {
                                    try {
                                        IEditorInput input = er.getEditorInput();
                                        if (input instanceof FileEditorInput) {
                                            if (resource.equals(((FileEditorInput) input).getFile())) {
                                                // lock the item
                                                factory.lock(TransformContentManager.getInstance().getProperty(resource)
                                                        .getItem());
                                                break;
                                            }
                                        }
                                    } catch (PartInitException e) {
                                        // Nothing
                                    } catch (LoginException e) {
                                        ExceptionHandler.process(e);
                                    }
                                }
                            }
                        } catch (PersistenceException e) {
                            // A PersistenceException from property creation, the project save or a
                            // lock ends the rest of the operation, including the remaining lock
                            // pass.
                            ExceptionHandler.process(e);
                        }
                    }
                };
                runTheWorkspaceRunnable(op);
            }
        };

        repositoryWorkUnit.setForceTransaction(true);
        factory.executeRepositoryWorkUnit(repositoryWorkUnit);
    }

    /**
     * Deletes each node's physical file before the work unit and skips nodes without a resource.
     * The unit is then flagged so the factory is told that files changed outside of it.
     */
    public void delete(IProgressMonitor pm, List<BaseMainNode> nodes) {

        // Set things up on the outside of the RWU

        for (BaseMainNode node : nodes) {
            if (node.getResource() != null) {
                // The physical file is deleted outside of the RWU
                TransformResourceUtil.deletePhysicalStudioFile(node.getResource());
            }
        }

        RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>("Delete BaseMainNode", this) { //$NON-NLS-1$
            @Override
            protected void run() throws LoginException, PersistenceException {
            }
        };

        repositoryWorkUnit.setFilesModifiedOutsideOfRWU(true);
        factory.executeRepositoryWorkUnit(repositoryWorkUnit);
    }

    /**
     * Runs op as one workspace operation scheduled on the workspace root, so it holds the rule for
     * every workspace resource while it runs. AVOID_UPDATE defers resource-change notifications
     * until it ends, and a CoreException is passed to ExceptionHandler rather than thrown.
     */
    protected void runTheWorkspaceRunnable(IWorkspaceRunnable op) {
        final IWorkspace workspace = ResourcesPlugin.getWorkspace();
        try {
            ISchedulingRule schedulingRule = null;
            schedulingRule = workspace.getRoot();
            // Run as a single workspace operation on the workspace root,
            // avoiding updates until it is done
            workspace.run(op, schedulingRule, IWorkspace.AVOID_UPDATE, null);
        } catch (CoreException e) {
            ExceptionHandler.process(e);
        }
    }

    @Override
    public void postSave(final IProgressMonitor pm, final List<BaseMainNodeWrapper> nodes) {
        // Runs in its own forced-transaction unit, always with a CreateFakeAction. For each node
        // whose resource exists, it adds or updates the item in the relationship builder and then
        // reports a subtask, counting like save.
        RepositoryWorkUnit<Object> repositoryWorkUnit = new RepositoryWorkUnit<Object>("PostSave BaseMainNode", //$NON-NLS-1$
                new CreateFakeAction()) {

            @Override
            protected void run() throws LoginException, PersistenceException {
                IWorkspaceRunnable op = new IWorkspaceRunnable() {

                    @Override
                    public void run(IProgressMonitor monitor) {
                        int i = 0;
                        int len = nodes.size();
                        for (BaseMainNodeWrapper nodeWrapper : nodes) {
                            BaseMainNode node = nodeWrapper.getBaseMainNode();
                            IFile resource = node.getResource();

                            if (!resource.exists()) {
                                continue;
                            }

                            Property findProperty = TransformContentManager.getInstance().getProperty(resource);
                            if (findProperty != null) {
                                RelationshipItemBuilder.getInstance().addOrUpdateItem(findProperty.getItem());
                            }

                            if (pm != null) {
                                pm.subTask(NLS.bind(Messages.TalendMainNodeListener_saveTask, ++i, len, node.getResource()
                                        .getFullPath().toString()));
                            }
                        }
                    }
                };
                runTheWorkspaceRunnable(op);
            }
        };
        repositoryWorkUnit.setForceTransaction(true);
        factory.executeRepositoryWorkUnit(repositoryWorkUnit);
    }

    @Override
    public ExternalNodeListener getExternalNodeListener() {

        // When no listener has been set, calls EditorApi.getEditorApi() and then returns the
        // field, which is still null unless init has run by then.
        if (externalNodeListener == null) {
            EditorApi.getEditorApi();
        }
        return externalNodeListener;
    }

    @Override
    public void beforeObjectFetch(IFile resource) {
    }

    @Override
    public void partActivated(IWorkbenchPart part) {
    }

    @Override
    public void partBroughtToTop(IWorkbenchPart part) {
    }

    @Override
    public void partOpened(IWorkbenchPart part) {
        // AbstractDecoratedTextEditor is tested first, and it is itself an EditorPart, so text
        // editors never reach the DSQL lock branch below.
        if (part instanceof AbstractDecoratedTextEditor) {

            IEditorInput editorInput = ((AbstractDecoratedTextEditor) part).getEditorInput();
            if (editorInput instanceof FileEditorInput) {

                IFile file = ((FileEditorInput) editorInput).getFile();
                // Standard reference resources are ignored in both branches.
                if (TransformResourceUtil.isStandardReferenceResource(file)) {
                    return;
                }

                ERepositoryObjectType type = TransformResourceUtil.getType(file);
                if (TransformResourceUtil.isSampleFileResource(type)) {
                    IDocumentProvider documentProvider = ((AbstractDecoratedTextEditor) part).getDocumentProvider();
                    // Only sample files get the shared state listener, which reacts when their
                    // document becomes clean.
                    documentProvider.addElementStateListener(stateListener);
                }
            }
        } else if (part instanceof EditorPart) {

            IEditorInput editorInput = ((EditorPart) part).getEditorInput();
            if (editorInput instanceof FileEditorInput) {
                IFile file = ((FileEditorInput) editorInput).getFile();
                if (TransformResourceUtil.isStandardReferenceResource(file)) {
                    return;
                }

                ERepositoryObjectType type = TransformResourceUtil.getType(file);
                // Files with no repository object type are never locked.
                if (type == null) {
                    return;
                }
                // Lock DSQL maps when they are opened
                if (DsqlMapFileUtils.isDsqlMap(file)) {
                    Property property = TransformContentManager.getInstance().getProperty(file);
                    if (property != null) {
                        try {
                            // A lock failure is reported, and the editor stays open.
                            factory.lock(property.getItem());
                        } catch (PersistenceException | LoginException e) {
                            ExceptionHandler.process(e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void partClosed(IWorkbenchPart part) {
        // Applies to every EditorPart, text editors included, whose file has a repository type and
        // a property, not only to DSQL maps: the item is unlocked and the file made writable
        // again.
        if (part instanceof EditorPart) {

            IEditorInput editorInput = ((EditorPart) part).getEditorInput();
            if (editorInput instanceof FileEditorInput) {
                IFile file = ((FileEditorInput) editorInput).getFile();
                if (TransformResourceUtil.isStandardReferenceResource(file)) {
                    return;
                }

                ERepositoryObjectType type = TransformResourceUtil.getType(file);
                if (type != null) {
                    Property property = TransformContentManager.getInstance().getProperty(file);

                    if (property != null) {
                        try {
                            factory.unlock(property.getItem());
                            // Null attributes mean they can't be read, and then the read-only flag
                            // is left as it is.
                            ResourceAttributes resourceAttributes = file.getResourceAttributes();
                            if (resourceAttributes != null) {
                                // Set writable
                                resourceAttributes.setReadOnly(false);
                                file.setResourceAttributes(resourceAttributes);
                            }
                        } catch (PersistenceException e1) {
                            ExceptionHandler.process(e1);
                        } catch (LoginException e1) {
                            ExceptionHandler.process(e1);
                        } catch (CoreException e) {
                            ExceptionHandler.process(e);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void partDeactivated(IWorkbenchPart part) {
    }

    /**
     * Handles only the change to a clean state: each time a watched document stops being dirty, an
     * empty work unit flagged as having files modified outside of it is executed. Every other
     * event is ignored.
     */
    class ElementStateListener implements IElementStateListener {

        @Override
        public void elementMoved(Object originalElement, Object movedElement) {
        }

        @Override
        public void elementDirtyStateChanged(Object element, boolean isDirty) {
            if (!isDirty) {
                RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit("elementDirtyStateChanged") { //$NON-NLS-1$

                    @Override
                    public void run() throws PersistenceException {
                    }
                };
                repositoryWorkUnit.setFilesModifiedOutsideOfRWU(true);
                factory.executeRepositoryWorkUnit(repositoryWorkUnit);

            }
        }

        @Override
        public void elementDeleted(Object element) {
        }

        @Override
        public void elementContentReplaced(Object element) {
        }

        @Override
        public void elementContentAboutToBeReplaced(Object element) {
        }
    }

    /**
     * Returns whether the editor may open. The work unit writes into a one-element array because
     * the anonymous class can't assign a local. A deleted item shows an error and returns false,
     * an item locked by another user opens read-only, and a file without a property opens
     * normally.
     */
    @Override
    public boolean beforeEditorOpen(final IFile file) {

        final boolean[] flag = { true };
        CreateFakeAction fakeAction = null;
        // A CreateFakeAction is used only when the file being opened is the one recorded by
        // beforeCreate.
        if ((lockAutoInOpen != null) && (lockAutoInOpen.equals(file.getFullPath().toPortableString()))) {
            fakeAction = new CreateFakeAction();
        }
        RepositoryWorkUnit repositoryWorkUnit = new RepositoryWorkUnit("beforeEditorOpen", fakeAction) { //$NON-NLS-1$

            @Override
            public void run() throws PersistenceException {
                if (TransformResourceUtil.isStandardReferenceResource(file)) {
                    return;
                }

                Property property = TransformContentManager.getInstance().getProperty(file);
                if (property != null) {
                    // isEditableAndLockIfPossible is evaluated first, so the lock attempt happens
                    // even for files outside the current main project. Either a failed edit check
                    // or a file from another project makes the file read-only.
                    boolean readonly = !factory.isEditableAndLockIfPossible(property.getItem())
                            || !TransformResourceUtil.isInCurrentMainProject(file);
                    ERepositoryStatus status = factory.getStatus(property.getItem());

                    boolean isDeleted = property.getItem().getState().isDeleted();

                    if (!isDeleted) {
                        // For an item that isn't deleted, a lock by another user forces read-only.
                        // A deleted item instead shows an error and the open is refused below.
                        if (status == ERepositoryStatus.LOCK_BY_OTHER) {
                            // locked by another user, so set to read only
                            readonly = true;
                        }
                    } else {
                        Editor.getOrCreateEditor().showError(Messages.TalendMainNodeListener_openDeleted_err);
                    }

                    if (readonly) {
                        try {
                            setReadOnlyAttribute(file, true);
                        } catch (CoreException e) {
                            // If the read-only attribute can't be set, the open is refused.
                            flag[0] = false;
                        }
                    }

                    if (isDeleted) {
                        flag[0] = false;
                    }

                    // refreshCurrentItem reads the item's status again and overlays it on the
                    // navigator image.
                    refreshCurrentItem(file, property);
                } else {
                    flag[0] = true;
                }
            }
        };
        factory.executeRepositoryWorkUnit(repositoryWorkUnit);
        // Cleared after every open, so the fake action applies only to the first open after
        // beforeCreate.
        lockAutoInOpen = null;
        return flag[0];
    }

    /**
     * Changes the attributes only when the file isn't already read-only, so a call with false
     * leaves a read-only file as it is. Attributes that can't be read are replaced by a fresh
     * ResourceAttributes.
     */
    private void setReadOnlyAttribute(IResource file, boolean readonly) throws CoreException {
        ResourceAttributes resourceAttributes = file.getResourceAttributes();
        if (resourceAttributes == null) {
            resourceAttributes = new ResourceAttributes();
        }
        if (!resourceAttributes.isReadOnly()) {

            resourceAttributes.setReadOnly(readonly);
            file.setResourceAttributes(resourceAttributes);
        }
    }

    /*
     * Updates the navigator image of the item with its repository status
     */
    public void refreshCurrentItem(IFile file, Property property) {
        // Nothing is updated when there's no navigator, the viewer is busy or the repository
        // context is editable-as-read-only. Only a found item that already has an image gets the
        // status overlay.
        CommonNavigator navigator = Editor.getOrCreateEditor().getNavigator();
        if (navigator != null) {
            CommonViewer commonViewer = navigator.getCommonViewer();
            if (!commonViewer.isBusy()) {
                Tree tree = commonViewer.getTree();
                ERepositoryStatus status = factory.getStatus(property.getItem());
                if (!factory.getRepositoryContext().isEditableAsReadOnly()) {
                    TreeItem treeItem = this.getObject(tree, file);
                    if (treeItem != null) {
                        Image image = treeItem.getImage();
                        if (image != null) {
                            image = OverlayImageProvider.getImageWithStatus(image, status);
                            treeItem.setImage(image);
                        }
                    }
                }
            }

        }

    }

    /**
     * Depth-first search. This overload hands each top-level item to the item overload, which
     * compares that item's children's data with equals and searches each child's subtree before
     * moving on to the next sibling, returning the first match or null.
     */
    private TreeItem getObject(Tree treeItem, Object objectToFind) {
        for (TreeItem item : treeItem.getItems()) {
            TreeItem toReturn = getObject(item, objectToFind);
            if (toReturn != null) {
                return toReturn;
            }
        }
        return null;
    }

    private TreeItem getObject(TreeItem parent, Object objectToFind) {
        for (TreeItem currentChild : parent.getItems()) {
            if (objectToFind.equals(currentChild.getData())) {
                return currentChild;
            } else {
                // look in the child's children
                TreeItem toReturn = getObject(currentChild, objectToFind);
                if (toReturn != null) {
                    // we've found it !!!
                    return toReturn;
                }
                // if the current child has not been found, we continue with the next

            }
        }
        // we haven't found it
        return null;
    }

    @Override
    public void addCreatedNodePathListener(ICreatedNodePathListener nodeListener) {
        // Creates the set lazily. Adding a listener that is already there leaves the set
        // unchanged.
        if (createdNodePathListeners == null) {
            createdNodePathListeners = new HashSet<ICreatedNodePathListener>();
        }
        createdNodePathListeners.add(nodeListener);
    }

    @Override
    public void removeCreatedNodePathListener(ICreatedNodePathListener nodeListener) {
        if (createdNodePathListeners == null) {
            return;
        }
        createdNodePathListeners.remove(nodeListener);
        // Resetting to null when empty keeps save's null check the single test for having no
        // listeners.
        if (createdNodePathListeners.isEmpty()) {
            createdNodePathListeners = null;
        }
    }
}
