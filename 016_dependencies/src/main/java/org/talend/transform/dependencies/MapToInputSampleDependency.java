package org.talend.transform.dependencies;

import static org.talend.transform.dependencies.DependenciesUtils.COLUMN_SEPARATOR;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Specialized Dependency for a map and an input sample.
 * The Input Sample path locates the Sample upon which a portion of the input structure is defined.
 * This locator is the Workspace absolute (slash separated) path to an input sample.
 * 
 * The {@link #_elemPath} attribute optionally contains a path to a specific node in the Sample.
 */
public class MapToInputSampleDependency {

    /** The dependency type handled by this class. */
    public static final DependencyType TYPE = DependencyType.MAP_INPUT_SAMPLE;

    /** Minimum number of sub-elements to build this XMap dependency. */
    private static final int MIN_PART_LENGTH = 3;

    /** Optional path to a node in the Sample where the Input Node is bound to. */
    private final String _elemPath;

    /** Absolute path to the Sample bound to this Input Node. */
    private final IPath _samplePath;

    /**
     * Builds an Input Sample dependency from the provided {@link IPath}.
     * 
     * @param elemPath Optional pointer to a node in the Sample.
     * @param samplePath Path to the Sample bound to this dependency.
     */
    public MapToInputSampleDependency(String elemPath, IPath samplePath) {
        // Neither argument is checked. A null samplePath fails later in toString, and a null
        // elemPath is written as the text "null".
        _elemPath = elemPath;
        _samplePath = samplePath;
    }

    /**
     * Parses a dependency model from its String representation.
     * 
     * @param s The string representation.
     * @throws DependenciesException If the String does not match the expected format.
     */
    public MapToInputSampleDependency(String s) {
        // Columns beyond the third are ignored. A trailing empty sample column is dropped by
        // split, so that line fails the count check.
        String[] parts = s.split(COLUMN_SEPARATOR);
        if (parts.length < MIN_PART_LENGTH) {
            throw new DependenciesException(
                    Messages.getMessage("MapDependency_ColumnNumberError", MIN_PART_LENGTH, parts.length));
        }
        // The type is checked before parsing, so a line of another type reports a type error
        // rather than a parse failure.
        if (!TYPE.name().equals(parts[0])) {
            throw new DependenciesException(Messages.getMessage("MapDependency_TypeError", TYPE.name(), parts[0]));
        }
        try {
            // The element path is read as one column, so it must not contain a comma.
            _elemPath = parts[1];
            _samplePath = Path.fromPortableString(parts[2]);
        } catch (Exception e) {
            throw new DependenciesException(Messages.getMessage("MapDependency_ParseFailure", s), e);
        }
    }

    /** @return The path of the input sample */
    public IPath getPath() {
        return _samplePath;
    }

    /** @return The Sample path mapped to this xMap input node. */
    public String getElemPath() {
        return _elemPath;
    }

    /** @return A String representation of this dependency. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(TYPE.name());
        sb.append(COLUMN_SEPARATOR);
        // This is written unescaped, so a comma inside the element path would shift the columns on
        // re-read.
        sb.append(_elemPath);
        sb.append(COLUMN_SEPARATOR);
        sb.append(_samplePath.toPortableString());
        return sb.toString();
    }

    /**
     * Builds a {@link MapToInputSampleDependency} list from the individual Map node - sample pairs.
     * 
     * @param inputSamples map from element paths to the bound Sample file for this dependency.
     * Entries with a <code>null</code> file are skipped.
     * 
     * @return The corresponding {@link MapToInputSampleDependency} list,
     * or <code>null</code> if inputSamples is <code>null</code>.
     */
    public static List<MapToInputSampleDependency> from(Map<String, IFile> inputSamples) {
        // Null input gives null output. An empty map gives an empty list.
        if (inputSamples == null) return null;
        List<MapToInputSampleDependency> sampleDependencies = new ArrayList<>();
        // The list order follows the iteration order of the given map.
        for (Map.Entry<String, IFile> entry : inputSamples.entrySet()) {
            String elemPath = entry.getKey();
            IFile file = entry.getValue();
            // Entries whose file is null are dropped, so the list can be shorter than the map.
            if (file != null)
            	sampleDependencies.add(new MapToInputSampleDependency(elemPath, file.getFullPath()));
        }
        return sampleDependencies;

    }
}
