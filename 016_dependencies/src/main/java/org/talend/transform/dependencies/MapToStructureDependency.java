package org.talend.transform.dependencies;

import static org.talend.transform.dependencies.DependenciesUtils.COLUMN_SEPARATOR;

import java.time.Instant;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Base class for storing dependencies between maps and structures.
 * 
 * Dependencies between maps and structures are serialized as follows:
 * <ul>
 * <li> Map-to-input-structures dependencies are serialized with comma-separated values: MAP_INPUT_STRUCTURE, STRUCTURE path in Workspace, status, modified timestamp </li>
 * <li> Map-to-output-structures dependencies are serialized with comma-separated values: MAP_OUTPUT_STRUCTURE, STRUCTURE path in Workspace, status, modified timestamp</li>
 * </ul>
 * 
 * For example:
 * <pre>
 * {@code
 * MAP_INPUT_STRUCTURE,/Test/schema/PbaseIn,UNCHANGED,2022-04-21T13:46:45.047257700Z
 * MAP_OUTPUT_STRUCTURE,/Test/schema/POut,UNCHANGED,2022-04-21T13:46:45.168042500Z
 * }
 * </pre>
 */
public abstract class MapToStructureDependency {

    /** The minimum number of attributes in a Map-to-Structure dependency. */
    private static final int MIN_PART_LENGTH = 3;

    /** The type of this dependency. Cannot be null. */
    private final DependencyType _type;

    /** The path of the structure definition file. Cannot be null. */
    private final IPath _structPath;

    /** The status of this dependency */
    private DependencyStatus _status = DependencyStatus.UNCHANGED;

    /** The last modified timestamp of this dependency. */
    private String _timestamp;

    /**
     * Builds a {@link MapToStructureDependency} from the provided {@link IPath}.
     * 
     * @param type the type of this dependency
     * @param structPath path to the structure definition file
     */
    public MapToStructureDependency(DependencyType type, IPath structPath) {
        // Building from a path always stamps the current time.
        _type = type;
        _structPath = structPath;
        setTimestampToNow();
    }

    /**
     * Parses a dependency model from its String representation.
     * 
     * @param val The string representation.
     * @throws DependenciesException If the String does not match the expected format.
     */
    public MapToStructureDependency(DependencyType type, String val) {
        // Three columns are the minimum. A line without the timestamp column is accepted and
        // stamped with now.
        String[] parts = val.split(COLUMN_SEPARATOR);
        if (parts.length < MIN_PART_LENGTH) {
            throw new DependenciesException(
                    Messages.getMessage("MapDependency_ColumnNumberError", MIN_PART_LENGTH, parts.length));
        }
        // The type is checked before parsing, so a wrong type gives TypeError rather than
        // ParseFailure.
        if (!type.name().equals(parts[0])) {
            throw new DependenciesException(Messages.getMessage("MapDependency_TypeError", type.name(), parts[0]));
        }
        try {
            _type = type;
            _structPath = Path.fromPortableString(parts[1]);
            // valueOf is case-sensitive. An unknown status name throws, and the catch below wraps
            // it.
            _status = DependencyStatus.valueOf(parts[2]);
            // Any columns beyond the fourth are ignored.
            if (parts.length > 3)
                _timestamp = parts[3];
            else
                setTimestampToNow();

        } catch (Exception e) {
            // Every parse error is reported with the full line, and the cause is kept.
            throw new DependenciesException(Messages.getMessage("MapDependency_ParseFailure", val), e);
        }
    }

    /** @return The path of the structure file. */
    public IPath getStructPath() {
        return _structPath;
    }

    /** @return The status of this dependency. */
    public DependencyStatus getStatus() {
        return _status;
    }

    /**
     * Sets the status of this dependency.
     * 
     * @param status The new status of this dependency.
     */
    public void setStatus(DependencyStatus status) {
        _status = status;
    }

    /** @return The timestamp when this dependency was last modified. */
    public String getTimestamp() {
        return _timestamp;
    }

    /**
     * Sets the last modification time for this dependency.
     * 
     * @param timestamp The modification time of this dependency.
     */
    public void setTimestamp(String timestamp) {
        _timestamp = timestamp;
    }

    /** Sets the timestamp of this dependency to the current date-time stamp */
    public void setTimestampToNow() {
        // Instant.toString gives ISO-8601 UTC, for example 2022-04-21T13:46:45.047257700Z. It
        // contains no comma, so it stays one column.
        _timestamp = Instant.now().toString();
    }

    /**
     * Returns the string representation of this Map-to-Structure dependency.
     * 
     * @return the serialized string representation of the dependency type, the structure path, the status and the modified timestamp attributes separated by comma.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(_type.name());
        sb.append(COLUMN_SEPARATOR);
        // The structure path is written unescaped, so it must not contain a comma.
        sb.append(_structPath.toPortableString());
        sb.append(COLUMN_SEPARATOR);
        // The enum name is written here, which is what valueOf reads back.
        sb.append(_status);
        sb.append(COLUMN_SEPARATOR);
        sb.append(_timestamp);
        return sb.toString();
    }
}
