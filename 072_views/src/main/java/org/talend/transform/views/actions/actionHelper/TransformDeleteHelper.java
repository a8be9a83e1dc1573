/*
 * Marks items deleted, leaving the files on disk. doDelete runs in a modal progress dialog on the
 * UI thread, one tick per resource, and calls delete for each. delete marks a file's item deleted
 * and saves its property; for a folder it first deletes every member, then marks the folder item
 * and saves the current project. Resources without a property are skipped, and a failure on one
 * resource is reported while the others are still processed.
 */
package org.talend.transform.views.actions.actionHelper;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.osgi.util.NLS;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.core.model.properties.FolderItem;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;
import org.talend.transform.views.Messages;
import org.talend.transform.views.content.TransformContentManager;

/**
 * Deletes items to the recycle bin: a file's item, and a folder with the items under it, are
 * marked deleted and saved; the view no longer shows them, and creating the item again restores it.
 */
public class TransformDeleteHelper {

    public void doDelete(final List<IResource> resources, final ERepositoryObjectType type) {
        try {
            // fork false keeps the runnable on the UI thread, so the error dialog below can open
            // from inside it.
            new ProgressMonitorDialog(DisplayUtils.getDefaultShell()).run(false, false, monitor -> {
                monitor.beginTask(Messages.TransformDeleteHelper_delete_taskName, resources.size());
                for (IResource resource : resources) {
                    try {
                        // Caught per resource, so one failure leaves the remaining deletions to
                        // run.
                        delete(resource);
                    } catch (PersistenceException | CoreException e) {
                        ExceptionHandler.process(e);
                        MessageDialog.openError(DisplayUtils.getDefaultShell(),
                                Messages.TransformDeleteHelper_deletion_msgTitle,
                                NLS.bind(Messages.TransformDeleteHelper_delete_err, resource.getName()));
                    }
                    // Counted after a failure too, so the bar reaches the total.
                    monitor.worked(1);
                }
                monitor.done();
            });
        } catch (Exception e) {
            // Reached only by failures of the dialog itself.
            ExceptionHandler.process(e);
        }
    }

    private void delete(IResource resource) throws PersistenceException, CoreException {
        TransformContentManager manager = TransformContentManager.getInstance();
        if (resource instanceof IFile) {
            // A file without a property is no item; there is nothing to mark.
            Property property = manager.getProperty(resource);
            if (property != null) {
                property.getItem().getState().setDeleted(true);
                ProxyRepositoryFactory.getInstance().save(property);
            }
        } else if (resource instanceof IFolder) {
            // Members go first, so the items under a folder are marked even when the folder itself
            // has no property.
            for (IResource member : ((IContainer) resource).members()) {
                delete(member);
            }
            Property property = manager.getFolderProperty((IFolder) resource);
            // Only a FolderItem is marked; its state is saved by saving the current project rather
            // than the property.
            if (property != null && property.getItem() instanceof FolderItem) {
                property.getItem().getState().setDeleted(true);
                ProxyRepositoryFactory.getInstance().saveProject(ProjectManager.getInstance().getCurrentProject());
            }
        }
    }
}
