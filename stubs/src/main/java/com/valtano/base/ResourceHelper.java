// Stand-in for the host's node framework: workspace folders and read-only checks
package com.valtano.base;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ResourceHelper {

    public static void createFolder(IFolder folder, BaseTypeNode typeNode) throws CoreException {
        createRequiredFolders(folder, typeNode);
    }

    /**
     * Creates the resource's missing parent folders, and the resource itself when it is a folder.
     */
    public static void createRequiredFolders(IResource resource, BaseTypeNode typeNode) throws CoreException {
        IContainer container = resource instanceof IFolder ? (IFolder) resource : resource.getParent();
        if (container instanceof IFolder && !container.exists()) {
            createRequiredFolders(container.getParent(), typeNode);
            ((IFolder) container).create(true, true, null);
        }
    }

    public static boolean isReadOnly(IFile file) {
        return file != null && file.exists() && file.isReadOnly();
    }

    public static boolean isReadOnly(IProject project) {
        return project != null && project.getResourceAttributes() != null
                && project.getResourceAttributes().isReadOnly();
    }
}
