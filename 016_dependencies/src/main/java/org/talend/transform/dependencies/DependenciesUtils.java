package org.talend.transform.dependencies;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;

/**
 * Utility class for xTransform dependencies management.
 * The dependency files are used to track dependencies exist between xTransform objects.
 * Refer to {@link MapDependencies} to see what kind of dependencies is managed: relation between Maps and Structures and Samples, relations between Samples and Maps etc
 * A {@link MapDependencies} object represents the data included in a dependency file. Thus it could be for example:
 * 
 * <pre>
 * {@code
 * MAP_INPUT_STRUCTURE,/Test/schema/PbaseIn,UNCHANGED,2022-04-21T13:46:45.047257700Z
 * MAP_OUTPUT_STRUCTURE,/Test/schema/POut,UNCHANGED,2022-04-21T13:46:45.168042500Z
 * MAP_INPUT_SAMPLE,/person,/Test/samples/example.json
 * MAP_INPUT_SAMPLE,/person/address,/Test/samples/example.json
 * }
 * </pre>
 */
public class DependenciesUtils {

    /** Dependency File content: new line character */
    public static final String LINE_SEPARATOR = "\n";//$NON-NLS-1$

    /** Dependency File content: inter-columns comma separator */
    public static final String COLUMN_SEPARATOR = ",";//$NON-NLS-1$

    /**
     * Returns the first direct {@link IFile} member of a {@link IFolder} that has a certain name after removing its file extension.
     *
     * @param folder The folder in which to find a resource.
     * @param fileName The file name to search for. This must be the exact file name without extension.
     *        Example: "file1" (/path1/path2/path3/file1.extension)
     * @return The first direct {@link IFile} member of the folder that has the same name as the given name. Returns <code>null</code> if
     *         folder is null or has no children (files, folders, etc.) that match the given name.
     * @throws DependenciesException if a problem occurred while accessing the Workspace.
     * @see IFolder#getFile(String)
     */
    public static IFile findMemberByName(IFolder folder, String fileName) {
        // A null folder gives null instead of an exception. If the folder has members, fileName
        // must not be null, because equals is called on it.
        if (folder == null)
            return null;

        try {
            for (IResource member : folder.members()) {
                // Only the last extension is removed: "/p/data.tar.gz" becomes "data.tar", so only
                // "data.tar" matches it.
                String memberName = member.getFullPath().removeFileExtension().lastSegment();
                // The first match in members() order is returned, and any later members with the
                // same base name are never seen.
                if (member instanceof IFile && fileName.equals(memberName))
                    return (IFile) member;
            }
        } catch (CoreException e) {
            // The CoreException is wrapped in the unchecked DependenciesException, so callers need
            // no throws clause.
            throw new DependenciesException(e);
        }

        return null;
    }

    /**
     * Checks whether a resource is read-only.
     * 
     * @param resource The {@link IResource} to check 
     * @return true if the resource is read only, false otherwise
     */
    public static boolean isReadOnly(IResource resource) {
    	// A null resource counts as writable.
    	if (resource == null) return false;

    	ResourceAttributes atts = resource.getResourceAttributes();
    	// A resource that reports no attributes also counts as writable.
    	if (atts == null) return false;
    	
    	return atts.isReadOnly();
    }
}
