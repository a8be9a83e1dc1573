package org.talend.transform.dependencies;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * Specialized Dependency for a map and an output structure.
 */
public class MapToOutputStructureDependency extends MapToStructureDependency {

    /** The dependency type handled by this class. */
    public static final DependencyType TYPE = DependencyType.MAP_OUTPUT_STRUCTURE;

    /**
     * Builds a {@link MapToOutputStructureDependency} from the provided {@link IPath}.
     * 
     * @param path path to the structure definition file
     */
    public MapToOutputStructureDependency(IPath path) {
        // A new dependency starts as UNCHANGED and is stamped with the current time.
        super(TYPE, path);
    }

    /**
     * Parses a dependency model from its String representation.
     * 
     * @param s The string representation.
     * @throws DependenciesException If the String does not match the expected format.
     */
    public MapToOutputStructureDependency(String s) {
        super(TYPE, s);
    }

    /**
     * Null maps to null, so an absent output structure stays absent in MapDependencies. Otherwise
     * the file's full workspace path is used.
     */
    public static MapToOutputStructureDependency from(IFile file) {
        return file == null ? null : new MapToOutputStructureDependency(file.getFullPath());
    }
}
