// Stand-in for the host's node framework: the host's side of the studio listener (dependencies and imports of files)
package com.valtano.base;

import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public interface ExternalNodeListener {

    Set<IFile> findTransitivelyReferencedFiles(IFile file) throws CoreException;

    void processImportIntoProject(IProject project, Map<IPath, Set<IPath>> importedPaths)
            throws FileNotFoundException, CoreException;
}
