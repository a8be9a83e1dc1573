/*
 * Copies files and folders into a destination folder, making each copied file an item of the
 * project. copyResources runs one workspace operation over the given resources, with one progress
 * tick each, then refreshes the viewer. copy recurses through folders, skips property files,
 * replaces an existing file's contents only when canOverwrite agrees, and creates the property of
 * each copied file. canOverwrite refuses locked items and otherwise asks the user. A CoreException
 * stops the whole operation and is shown in one error dialog.
 */
package org.talend.transform.views.actions.actionHelper;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.runtime.model.repository.ERepositoryStatus;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.transform.views.Messages;
import org.talend.transform.views.content.TransformContentManager;

/**
 * Copies files and folders (of a standard reference project) into a folder of the project: each
 * copied file becomes an item of the project; an existing item is overwritten only when the user
 * agrees and nobody holds its lock.
 */
public class TransformCopyOperation {

    /**
     * Parent of the overwrite question and of the error dialogs.
     */
    private final Shell shell;

    public TransformCopyOperation(Shell shell) {
        this.shell = shell;
    }

    public void copyResources(final IResource[] resources, final IContainer destination, TreeViewer viewer) {
        IWorkspaceRunnable op = new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                // One unit of work per top-level resource, so a folder's whole subtree counts as a
                // single tick.
                SubMonitor progress = SubMonitor.convert(monitor, Messages.TransformCopyOperation_copy_task, resources.length);
                for (IResource resource : resources) {
                    progress.subTask(NLS.bind(Messages.TransformCopyOperation_copyResOp_lbl, resource.getName()));
                    // Nested copies of a folder's members share this one tick.
                    copy(resource, destination, progress.split(1));
                }
            }
        };
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        try {
            // AVOID_UPDATE holds back change events until every resource is copied.
            workspace.run(op, workspace.getRoot(), IWorkspace.AVOID_UPDATE, null);
        } catch (CoreException e) {
            // Files copied before the failing one stay in place.
            MessageDialog.openError(shell, Messages.TransformCopyOperation_error_msgTitle, e.getMessage());
        }
        // The viewer is refreshed after a failure too, showing a partial copy; a null viewer is
        // allowed.
        if (viewer != null) {
            viewer.refresh();
        }
    }

    private void copy(IResource resource, IContainer destination, IProgressMonitor monitor) throws CoreException {
        if (resource instanceof IContainer) {
            // The destination's folder of the same name is reused when it exists, so the contents
            // are merged into it.
            IFolder folder = destination.getFolder(new Path(resource.getName()));
            if (!folder.exists()) {
                folder.create(true, true, monitor);
            }
            for (IResource member : ((IContainer) resource).members()) {
                copy(member, folder, monitor);
            }
            return;
        }
        // the copy gets its own property
        if ("properties".equals(resource.getFileExtension())) { //$NON-NLS-1$
            return;
        }
        IFile target = destination.getFile(new Path(resource.getName()));
        // An existing target has its contents replaced rather than being copied over, because a
        // copy fails when the destination already exists.
        if (target.exists()) {
            // A refused file is skipped, its property untouched, and the loop goes on.
            if (!canOverwrite(target)) {
                return;
            }
            target.setContents(((IFile) resource).getContents(), true, true, monitor);
        } else {
            resource.copy(target.getFullPath(), true, monitor);
        }
        try {
            TransformContentManager.getInstance().createPropertyIfNotExist(target, null, true);
        } catch (PersistenceException e) {
            // Wrapped so that the failure stops the workspace operation and reaches the error
            // dialog in copyResources.
            throw new CoreException(Status.error(e.getMessage(), e));
        }
    }

    /** Refused when the item is locked; else the user is asked, told when it is in the recycle bin. */
    private boolean canOverwrite(IFile target) {
        // A file without a property gets the plain overwrite prompt.
        Property property = TransformContentManager.getInstance().getProperty(target);
        String prompt = Messages.TransformCopyOperation_overwrite_prompt;
        if (property != null) {
            ERepositoryStatus status = ProxyRepositoryFactory.getInstance().getStatus(property.getItem());
            // Both lock states refuse the overwrite; only the message differs, one for a lock held
            // by another user and one for the user's own.
            if (status == ERepositoryStatus.LOCK_BY_OTHER || status == ERepositoryStatus.LOCK_BY_USER) {
                String error = status == ERepositoryStatus.LOCK_BY_OTHER ? Messages.TransformCopyOperation_locked_err
                        : Messages.TransformCopyOperation_overwriteLocked_err;
                MessageDialog.openError(shell, Messages.TransformCopyOperation_readOnly_msgTitle,
                        NLS.bind(error, target.getName()));
                return false;
            }
            // An item in the recycle bin gets a prompt that says so.
            if (property.getItem().getState().isDeleted()) {
                prompt = Messages.TransformCopyOperation_overwriteRecBin_prompt;
            }
        }
        // True only when the user answers yes.
        return MessageDialog.openQuestion(shell, Messages.TransformCopyOperation_resExists_msgTitle,
                NLS.bind(prompt, target.getName()));
    }
}
