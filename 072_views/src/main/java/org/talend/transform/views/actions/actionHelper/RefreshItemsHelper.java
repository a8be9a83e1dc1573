/*
 * Re-reads a folder from the disk and brings items and the runtime in line with it. refresh runs
 * in a modal progress dialog, refreshes the container to full depth, then visits every resource
 * under it and passes each file to refreshItem. refreshItem gives a property to a transform file
 * that lacks one, then, when the runtime is a RuntimeEngineInternal, makes it forget the main node
 * it holds for that file. Errors are reported through ExceptionHandler.
 */
package org.talend.transform.views.actions.actionHelper;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseMainNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.osgi.util.NLS;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.transform.views.Messages;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.utils.TransformResourceUtil;

/**
 * Reads a folder again from the disk: files written outside the studio become items, and the host
 * forgets what it had read of each file so that it reads it again.
 */
public class RefreshItemsHelper {

    public void refresh(final AppRuntime runtime, final IContainer container) {
        try {
            // Runs on the UI thread (fork false) with no cancel button.
            new ProgressMonitorDialog(DisplayUtils.getDefaultShell()).run(false, false, monitor -> {
                monitor.beginTask(NLS.bind(Messages.RefreshItemsHelper_refreshing_taskName, container.getName()),
                        IProgressMonitor.UNKNOWN);
                try {
                    // Must come before the visit: without it accept walks the old resource tree
                    // and misses files added on disk.
                    container.refreshLocal(IResource.DEPTH_INFINITE, monitor);
                    container.accept(resource -> {
                        if (resource instanceof IFile) {
                            monitor.subTask(NLS.bind(Messages.RefreshItemsHelper_refreshing_task, resource.getName()));
                            refreshItem(runtime, (IFile) resource);
                        }
                        // True for every resource so the visit descends into each subfolder.
                        return true;
                    });
                } catch (CoreException e) {
                    // The runnable may only throw InvocationTargetException or
                    // InterruptedException, so CoreException is wrapped and reported by the catch
                    // below.
                    throw new InvocationTargetException(e);
                } finally {
                    // In finally so the task ends even when refreshing fails.
                    monitor.done();
                }
            });
        } catch (InvocationTargetException | InterruptedException e) {
            ExceptionHandler.process(e);
        }
    }

    private void refreshItem(AppRuntime runtime, IFile file) {
        ERepositoryObjectType type = TransformResourceUtil.getType(file);
        // Skips files with no transform type, sample files, and property files themselves, so that
        // these get no property of their own.
        if (type == null || TransformResourceUtil.isSampleFileResource(type) || "properties".equals(file.getFileExtension())) { //$NON-NLS-1$
            return;
        }
        try {
            // Only a file without a property gets one; existing items are left as they are.
            if (TransformContentManager.getInstance().getProperty(file) == null) {
                TransformContentManager.getInstance().createPropertyIfNotExist(file, type);
            }
        } catch (PersistenceException e) {
            // A failure here is reported and the runtime still forgets the node.
            ExceptionHandler.process(e);
        }
        // Other runtimes keep what they have read.
        if (runtime instanceof RuntimeEngineInternal) {
            BaseMainNode node = ((RuntimeEngineInternal) runtime).findMainNode(file);
            // A file the runtime never read has no node, so there is nothing to forget.
            if (node != null) {
                ((RuntimeEngineInternal) runtime).forgetMainNode(node);
            }
        }
    }
}
