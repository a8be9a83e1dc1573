/*
 * Base for repository-tree context actions on workspace files. init stores the selection and
 * rebuilds possibleNodes from selected files that are not standard references, have a repository
 * property, and pass the subclass's isPossible. The action is enabled only when the remote
 * provider plug-in is loaded and that list is non-empty. run wraps doRun between switching a
 * static auto-commit flag on and off, and that flag is shared by all instances. Helpers locate the
 * workbench window and page, and runTheWorkspaceRunnable runs an operation under a workspace-root
 * rule with the progress service.
 */
package org.talend.transform.views.actions;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.PluginChecker;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.RepositoryViewObject;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.ui.actions.AContextualAction;
import org.talend.repository.ui.views.IRepositoryView;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.utils.TransformResourceUtil;

public abstract class AbsLockAction extends AContextualAction {

    /**
     * Each action which inherits from this class needs to implement two methods: isPossible(RepositoryViewObject
     * object), verifying whether the action applies to this object, and doRun(), running the action.
     */
    protected IStructuredSelection selection;

    /**
     * Only stored and returned by its accessors here.
     */
    private boolean avoidUnloadResources;

    private boolean unloadResourcesAfter;
 
    /**
     * Obtained once, when the instance is created.
     */
    protected IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();

    /**
     * When null or not a repository view, getViewPart falls back to searching for the repository
     * view.
     */
    private IWorkbenchPart workbenchPart = null;

    /**
     * getPossibleNodes appends without clearing, so init clears the list first; the list keeps its
     * entries between calls.
     */
    protected List<IResource> possibleNodes = new ArrayList<IResource>();

    /**
     * Static, so it is shared by every action instance; run sets it true only for the duration of
     * doRun.
     */
    private static boolean activeAutoCommit = false;

    public static boolean isActiveAutoCommit() {
        return activeAutoCommit;
    }

    public static void activeAutoCommit() {
        activeAutoCommit = true;
    }

    public static void desactAutoCommit() {
        activeAutoCommit = false;
    }

    /**
     * When there is no selection or the user is read-only, the list is returned unchanged.
     * Otherwise it appends only IFile elements that pass the checks. Example: two files and a
     * folder selected, one file accepted by isPossible, gives one entry.
     */
    protected List getPossibleNodes() {
        if (selection == null) {
            return possibleNodes;
        }
        if (ProxyRepositoryFactory.getInstance().isUserReadOnlyOnCurrentProject()) {
            return possibleNodes;
        }
        TransformContentManager manager = TransformContentManager.getInstance();
        for (Object obj : selection.toArray()) {
            if (obj instanceof IFile) {
                IResource resource = (IResource)obj;
                if (!TransformResourceUtil.isStandardReferenceResource(resource)) {
                    Property property = manager.getProperty(resource);
                    // A null property means the content manager has no item for this resource, so
                    // the resource is skipped.
                    if (property != null && isPossible(new RepositoryViewObject(property))) {
                        possibleNodes.add(resource);
                    }
                }
            }
        }
        return possibleNodes;
    }

    protected abstract boolean isPossible(RepositoryViewObject object);
    
    @Override
    public void init(TreeViewer viewer, IStructuredSelection sel) {
        selection = sel;
        possibleNodes.clear();
        // Because && short-circuits, getPossibleNodes is not called when the remote provider
        // plug-in is absent, and the list stays empty.
        setEnabled(PluginChecker.isRemoteProviderPluginLoaded() && getPossibleNodes().size() > 0);
    }

    protected abstract void doRun();

    @Override
    public void run() {
        new StringBuilder("User action : ").append(getText()).toString();//$NON-NLS-1$

        // 1st for all, active the option of auto-commit
        activeAutoCommit();

        doRun();

        desactAutoCommit();
    }
    
    /**
     * Needs an active workbench window; off the UI thread getActiveWorkbenchWindow returns null
     * and this call throws NullPointerException.
     */
    public IWorkbenchPage getActivePage() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    public void setAvoidUnloadResources(boolean avoidUnloadResources) {
        this.avoidUnloadResources = avoidUnloadResources;
    }

    public boolean isAvoidUnloadResources() {
        return this.avoidUnloadResources;
    }

    public boolean isUnloadResourcesAfter() {
        return this.unloadResourcesAfter;
    }

    public void setUnloadResourcesAfter(boolean unloadResourcesAfter) {
        this.unloadResourcesAfter = unloadResourcesAfter;
    }

    /**
     * Returns null when no window can be found.
     */
    protected IWorkbench getWorkbench() {
        IWorkbenchWindow workbenchWindow = getWorkbenchWindow();
        IWorkbench workbench = null;
        if (workbenchWindow != null) {
            workbench = workbenchWindow.getWorkbench();
        }
        return workbench;
    }

    /**
     * Prefers the window of the repository view's site and falls back to the active workbench
     * window.
     */
    protected IWorkbenchWindow getWorkbenchWindow() {
        IWorkbenchWindow workbenchWindow = null;
        IRepositoryView viewPart = getViewPart();
        if (viewPart != null) {
            workbenchWindow = viewPart.getViewSite().getWorkbenchWindow();
        } else {
            workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }
        return workbenchWindow;
    }

    /**
     * Returns the stored part only if it is a repository view; otherwise it asks
     * RepositoryManagerHelper, which may return null.
     */
    public IRepositoryView getViewPart() {
        if (workbenchPart != null && workbenchPart instanceof IRepositoryView) {
            return (IRepositoryView) workbenchPart;
        } else {
            return RepositoryManagerHelper.findRepositoryView();
        }
    }

    public IWorkbenchPart getWorkbenchPart() {
        return workbenchPart;
    }

    public void setWorkbenchPart(IWorkbenchPart workbenchPart) {
        this.workbenchPart = workbenchPart;
    }
    
    /**
     * The workspace root rule locks the whole workspace, and AVOID_UPDATE holds resource-change
     * notifications until op ends. The progress service runs the operation on the calling thread
     * with no cancel option. A CoreException is wrapped so it can leave IRunnableWithProgress.
     * Every exception is then passed to ExceptionHandler and not rethrown to the caller.
     */
    protected void runTheWorkspaceRunnable (final IWorkspaceRunnable op) {
        IRunnableWithProgress iRunnableWithProgress = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                try {
                    ISchedulingRule schedulingRule = workspace.getRoot();
                    workspace.run(op, schedulingRule, IWorkspace.AVOID_UPDATE, monitor);
                } catch (CoreException e) {
                    throw new InvocationTargetException(e);
                }
            }
        };
        try {
            IProgressService ps = PlatformUI.getWorkbench().getProgressService();
            ps.run(false, false, iRunnableWithProgress);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }

    /**
     * These accessors return fixed values and the matching setters ignore their arguments; for
     * example, setLevel(3) still leaves getLevel at 0.
     */
    public Class getClassForDoubleClick() {
        return null;
    }

    public boolean isVisible() {
        return false;
    }

    public int getLevel() {
        return 0;
    }

    public void setLevel(int level) {
    }

    public boolean isEditAction() {
        return false;
    }

    public void setEditAction(boolean editAction) {
    }

    public boolean isReadAction() {
        return false;
    }

    public void setReadAction(boolean readAction) {
    }

    public boolean isPropertiesAction() {
        return false;
    }

    public void setPropertiesAction(boolean propertiesAction) {
    }

    public void setSpecialSelection(ISelectionProvider selectionProvider) {
    }

    public void setGroupId(String groupId) {
    }

    public String getGroupId() {
        return null;
    }
}
