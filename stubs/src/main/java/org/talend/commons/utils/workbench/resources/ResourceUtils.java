// Stand-in for the host studio's ResourceUtils (org.talend.commons.utils.workbench.resources): workspace helpers.
package org.talend.commons.utils.workbench.resources;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.talend.commons.exception.PersistenceException;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static IProject getProject(String projectName) throws PersistenceException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        if (!project.exists()) {
            throw new PersistenceException("The project " + projectName + " does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return project;
    }

    /** The folder of this path in the project; with mustExist, one that does not exist is an error. */
    public static IFolder getFolder(IProject project, String path, boolean mustExist) throws PersistenceException {
        IFolder folder = project.getFolder(path);
        if (mustExist && !folder.exists()) {
            throw new PersistenceException("The folder " + folder.getFullPath() + " does not exist"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return folder;
    }

    /** Makes the folder and the folders above it. */
    public static void createFolder(IFolder folder) throws PersistenceException {
        try {
            if (!folder.exists()) {
                if (folder.getParent() instanceof IFolder) {
                    createFolder((IFolder) folder.getParent());
                }
                folder.create(true, true, null);
            }
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
    }

    public static IResource[] getMembers(IContainer container) throws PersistenceException {
        try {
            return container.members();
        } catch (CoreException e) {
            throw new PersistenceException(e);
        }
    }
}
