package org.talend.transform.dependencies;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * Specialized Dependency for a map and an input structure.
 */
public class MapToInputStructureDependency extends MapToStructureDependency {

    /** The dependency type handled by this class. */
    public static final DependencyType TYPE = DependencyType.MAP_INPUT_STRUCTURE;

    /**
     * Builds a {@link MapToInputStructureDependency} from the provided {@link IPath}.
     * 
     * @param path path to the structure definition file
     */
    public MapToInputStructureDependency(IPath path) {
        // A new dependency starts as UNCHANGED and is stamped with the current time.
        super(TYPE, path);
    }

    /**
     * Parses a dependency model from its String representation.
     * 
     * @param s The string representation.
     * @throws DependenciesException If the String does not match the expected format.
     */
    public MapToInputStructureDependency(String s) {
        super(TYPE, s);
    }

    /**
     * Null maps to null, so an absent input structure stays absent in MapDependencies. Otherwise
     * the file's full workspace path is used.
     */
    public static MapToInputStructureDependency from(IFile file) {
        return file == null ? null : new MapToInputStructureDependency(file.getFullPath());
    }
}
