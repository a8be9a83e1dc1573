/*
 * Duplicates a file beside itself, and copies the transform folders of a reference project into
 * the current project. duplicateResources asks for a name, then copies the file and creates its
 * property in one workspace operation, giving the copy the source's repository type.
 * importItemsFromReferencPro collects the folder of each transform sub type and passes the members
 * of each existing folder to TransformCopyOperation, which handles overwrites and properties.
 * Failures on either path are reported through ExceptionHandler, not thrown.
 */
package org.talend.transform.views.actions.actionHelper;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.utils.workbench.resources.ResourceUtils;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.i18n.Messages;
import org.talend.transform.views.content.TransformContentManager;
import org.talend.transform.views.node.TransformRepositoryNodeType;
import org.talend.transform.views.utils.TransformResourceUtil;

/**
 * Duplicates an item beside itself, and imports the items of a standard reference project into the
 * project.
 */
public class CopyPastItemsHelper {

    /** Copies the file, with its item, under the name the user gives ("Copy_of_" its name first). */
    public void duplicateResources(Shell shell, IResource source) {
        final IContainer parent = source.getParent();
        final String extension = source.getFileExtension();
        // The name without its extension, used for the proposal: for "/P/maps/Order.map" this is
        // "Order", so the dialog starts with "Copy_of_Order".
        String name = source.getFullPath().removeFileExtension().lastSegment();
        // The validator returns an error message while the parent already has a file with the
        // typed name and the source's extension, which keeps OK disabled; null means the name is
        // accepted.
        InputDialog dialog = new InputDialog(shell, Messages.getString("DuplicateAction.thisText.duplicate"), null, //$NON-NLS-1$
                "Copy_of_" + name, text -> getFile(parent, text, extension).exists() //$NON-NLS-1$
                        ? NLS.bind(org.talend.transform.views.Messages.CopyPastItemsHelper_fileExists_err, text) : null);
        // On cancel nothing is created.
        if (dialog.open() != Window.OK) {
            return;
        }
        IFile target = getFile(parent, dialog.getValue(), extension);
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        try {
            // Copy and property creation run as one workspace operation with AVOID_UPDATE, so
            // change events are sent once, after both steps.
            workspace.run(monitor -> {
                source.copy(target.getFullPath(), true, monitor);
                try {
                    // The type comes from the source, since the new copy has no property yet to
                    // read a type from.
                    TransformContentManager.getInstance().createPropertyIfNotExist(target,
                            TransformResourceUtil.getType(source));
                } catch (PersistenceException e) {
                    // Wrapped so that the workspace run ends with a CoreException, which is
                    // reported below like a copy failure.
                    throw new CoreException(Status.error(e.getMessage(), e));
                }
            }, workspace.getRoot(), IWorkspace.AVOID_UPDATE, null);
        } catch (CoreException e) {
            ExceptionHandler.process(e);
        }
    }

    private static IFile getFile(IContainer parent, String name, String extension) {
        // A file without an extension keeps the bare name; otherwise "Copy_of_Order" with "map"
        // gives "Copy_of_Order.map".
        return parent.getFile(new Path(extension == null ? name : name + "." + extension)); //$NON-NLS-1$
    }

    /** Copies the content of each transform folder of the reference project into the project's folder. */
    public void importItemsFromReferencPro(Shell shell, IProject referenceProject, TreeViewer viewer) {
        try {
            IProject project = TransformResourceUtil.getCurrentProject();
            // Several sub types can share a folder; the ordered set copies each folder once, in
            // order of first appearance.
            Set<String> folders = new LinkedHashSet<String>();
            for (ERepositoryObjectType type : TransformRepositoryNodeType.getTransformSubTypes()) {
                folders.add(type.getFolder());
            }
            for (String folder : folders) {
                IFolder source = referenceProject.getFolder(folder);
                // A folder missing from the reference project is skipped.
                if (source.exists()) {
                    // Each folder gets its own workspace operation and viewer refresh.
                    new TransformCopyOperation(shell).copyResources(source.members(),
                            ResourceUtils.getFolder(project, folder, true), viewer);
                }
            }
        } catch (Exception e) {
            // A failure stops the folders not yet copied.
            ExceptionHandler.process(e);
        }
    }
}
