package org.talend.transform.views.actions;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.utils.RepositoryManagerHelper;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.ui.actions.AContextualAction;
import org.talend.repository.ui.views.IRepositoryView;

/**
 * Base of the transform repository actions: init keeps the selection, doRun works on it through
 * the repository factory.
 */
public abstract class AbstractTransfromBaseAction extends AContextualAction {

    protected IStructuredSelection selection;

    protected IProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();

    private IWorkbenchPart workbenchPart;

    /**
     * The part set by setWorkbenchPart when it is a repository view, else the repository view found
     * in the workbench.
     */
    @Override
    public IRepositoryView getViewPart() {
        if (workbenchPart instanceof IRepositoryView) {
            return (IRepositoryView) workbenchPart;
        }
        return RepositoryManagerHelper.findRepositoryView();
    }

    public void setWorkbenchPart(IWorkbenchPart workbenchPart) {
        this.workbenchPart = workbenchPart;
    }

    /**
     * Runs op on the whole workspace with change events held back until it ends, under the progress
     * service. Failures are reported, not thrown.
     */
    protected void runTheWorkspaceRunnable(final IWorkspaceRunnable op) {
        IRunnableWithProgress runnable = monitor -> {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            try {
                workspace.run(op, workspace.getRoot(), IWorkspace.AVOID_UPDATE, monitor);
            } catch (CoreException e) {
                throw new InvocationTargetException(e);
            }
        };
        try {
            PlatformUI.getWorkbench().getProgressService().run(false, false, runnable);
        } catch (Exception e) {
            ExceptionHandler.process(e);
        }
    }
}
