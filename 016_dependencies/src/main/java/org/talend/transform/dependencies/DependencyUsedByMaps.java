package org.talend.transform.dependencies;

import static org.talend.transform.dependencies.DependenciesUtils.COLUMN_SEPARATOR;
import static org.talend.transform.dependencies.DependenciesUtils.LINE_SEPARATOR;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * DependencyUsedByMaps is the base class for tracking Maps usage of Structures or of Samples.
 * This represents the full (Maps using <b>this</b> object) and this object only:
 * <ul>
 * <li>A {@link StructDependencies} instance holds the list of Maps using a Structure</li>
 * <li>A {@link SampleDependencies} instance holds the list of Maps using a Sample</li>
 * </ul>
 * 
 * <pre>
 * {@code
 * STRUCTURE_USED_BY_MAPS,/path1/path2/path3/Map1.map,/path1/path2/path3/Map2.map
 * SAMPLE_USED_BY_MAPS,/path1/path2/path3/Map1.map,/path1/path2/path3/Map2.map
 * }
 * </pre> 
 */
public abstract class DependencyUsedByMaps {

    /**
     * This is fixed at construction and is written as the first column of the serialized line.
     */
    private final DependencyType _type;
    private List<IPath> _usedByMaps = new ArrayList<>();

    /**
     * Builds an empty DependencyUsedByMaps instance of the given type.
     * 
     * @param type The type of dependency for this instance.
     */
    public DependencyUsedByMaps(DependencyType type) {
        _type = type;
    }

    /**
     * Builds the DependencyUsedByMaps instance list of Maps built from the provided string representation.
     * 
     * It is possible that this instance has no data. This is the case if no line matches this object dependency type.
     * 
     * @param type Filter on the provided dependency lines. Only lines matching the given dependency type will be loaded.
     * @param s A (non-empty) String representation of dependency lines.
     */
    public DependencyUsedByMaps(DependencyType type, String s) {
        // String.split drops trailing empty strings, so a final newline adds no extra line.
        String[] lines = s.split(LINE_SEPARATOR);
        for (String line : lines) {
            String[] cols = line.split(COLUMN_SEPARATOR);
            // The length check only fails for a line made of commas alone. Every matching line is
            // appended, so several lines of this type merge into one list.
            if (cols.length > 0 && type.name().equals(cols[0])) {
                initUsedByMaps(cols);
            }
        }
        // This is assigned after the loop, so initUsedByMaps must not read _type.
        _type = type;
    }

    /**
     * Initializes the {@link #_usedByMaps} list from the provided columns.
     * May do nothing if no col are provided.
     * 
     * @param cols Array containing the dependency type as first element, followed by Map paths.
     */
    private void initUsedByMaps(String[] cols) {
        // Column 0 is the type, so it starts at 1. A line holding only the type adds nothing.
        for (int i = 1; i < cols.length; ++i) {
            _usedByMaps.add(Path.fromPortableString(cols[i]));
        }
    }

    /**
     * Adds a map file path to the list of Maps using the structure or sample.
     * The path corresponds to the Map asset itself, as returned by {@link IFile#getFullPath()}.
     *  
     * @param mapPath The path of the Map file to add to the dependencies.
     */
    public void addUsedByMap(IPath mapPath) {
        // Paths are not checked for duplicates, so the same Map can be listed more than once.
        _usedByMaps.add(mapPath);
    }

    /**
     * Removes a map file path to the list of Maps using the structure or sample.
     * The path corresponds to the Map asset itself, as returned by {@link IFile#getFullPath()}.
     *  
     * @param mapPath The path of the Map file to remove from the dependencies.
     */
    public void removeUsedByMap(IPath mapPath) {
        // List.remove(Object) removes only the first equal path, and does nothing if the path is
        // absent.
        _usedByMaps.remove(mapPath);
    }

    /** @return The list of maps using the Structures or Samples tracked by this instance. */
    public List<IPath> getUsedByMaps() {
        // This is the live list, so changes made through it show up in toString.
        return _usedByMaps;
    }

    /** @return A serialized string representation of the usages of this structure or sample by Maps. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // With no Maps, the output is "" rather than a bare type line, so an empty instance writes
        // nothing.
        if (!_usedByMaps.isEmpty()) {
            appendUsedByMaps(sb);
            sb.append(LINE_SEPARATOR);
        }
        return sb.toString();
    }

    /**
     * Appends the serialized paths of the Maps using the Structure or Sample tracked by this object to the given string buffer.
     * This does not add a terminating line separator at the end.
     *
     * @param sb The String builder to append to.
     */
    private void appendUsedByMaps(StringBuilder sb) {
        sb.append(_type.name());
        sb.append(COLUMN_SEPARATOR);
        // For example: "SAMPLE_USED_BY_MAPS,/a/M1.map,/a/M2.map". A path containing a comma would
        // split into two paths when read back.
        sb.append(_usedByMaps.stream().map(IPath::toString).collect(Collectors.joining(COLUMN_SEPARATOR)));
    }
}
