package org.talend.transform.dependencies;

import static org.talend.transform.dependencies.DependenciesUtils.COLUMN_SEPARATOR;
import static org.talend.transform.dependencies.DependenciesUtils.LINE_SEPARATOR;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;

/**
 * Object relative to the dependencies tracked by a xMap.
 * A dependency file is a set of dependencies like:
 * 
 * <pre>
 * {@code
 * MAP_INPUT_STRUCTURE,/Test/schema/PbaseIn,UNCHANGED,2022-04-21T13:46:45.047257700Z
 * MAP_OUTPUT_STRUCTURE,/Test/schema/POut,UNCHANGED,2022-04-21T13:46:45.168042500Z
 * MAP_INPUT_SAMPLE,/person,/Test/samples/example.json
 * MAP_INPUT_SAMPLE,/person/address,/Test/samples/example.json
 * }
 * </pre>
 * 
 * Each of the input structure, output structure and input samples dependencies is optional.
 */
public class MapDependencies {

    /** The tracked dependency between this Map and its input structure. Can be null. */
    private final MapToInputStructureDependency _inputStructDependency;

    /** The tracked dependency between this Map and its output structure. Can be null. */
    private final MapToOutputStructureDependency _outputStructDependency;

    /** The tracked dependencies between this Map bound samples and their Map nodes. Can be null or empty. */
    private final List<MapToInputSampleDependency> _inputSampleDependencies;

    /**
     * Builds an empty object, i.e. which holds no dependency.
     */
    public MapDependencies() {
        // With every field null, toString returns "".
        _inputStructDependency = null;
        _outputStructDependency = null;
        _inputSampleDependencies = null;
    }

    /**
     * Builds a MapDependencies object from the individual dependencies.
     * 
     * @param inputStructDependency The dependency to the input structure of the xMap (can be null).
     * @param outputStructDependency The dependency to the output structure of the xMap (can be null).
     * @param inputSampleDependencies The dependencies to the Input Samples for the xMap (can be null).
     */
    public MapDependencies(MapToInputStructureDependency inputStructDependency,
        MapToOutputStructureDependency outputStructDependency,
        List<MapToInputSampleDependency> inputSampleDependencies) {
        _inputStructDependency = inputStructDependency;
        _outputStructDependency = outputStructDependency;
        _inputSampleDependencies = inputSampleDependencies;
    }

    /**
     * Builds a MapDependencies object from the provided string representation of the dependencies.
     * If the string representation contains no input structure or output structure dependency, the corresponding
     * field of this MapDependencies instance will be null. Without input samples dependencies, the list is empty.
     * 
     * @param mapDepsStr The String representation of the dependencies in the dependency file.
     * @see #toString()
     */
    public MapDependencies(String mapDepsStr) {
        MapToInputStructureDependency inputStructDependency = null;
        MapToOutputStructureDependency outputStructDependency = null;
        // The string constructor never leaves the sample list null, unlike the default
        // constructor, so callers must handle both null and empty.
        List<MapToInputSampleDependency> sampleDependencies = new ArrayList<>();
        // A blank line splits to [""], which matches no type and is skipped.
        String[] lines = mapDepsStr.split(LINE_SEPARATOR);
        for (String line : lines) {
            String[] cols = line.split(COLUMN_SEPARATOR);
            // Split returns an empty array only for a line made of commas alone.
            if (cols.length <= 0)
                continue;

            String type = cols[0];
            if (MapToInputStructureDependency.TYPE.name().equals(type)) {
                // A later line of the same type overwrites an earlier one, so only the last
                // input-structure line is kept. A malformed line of a known type throws
                // DependenciesException.
                inputStructDependency = new MapToInputStructureDependency(line);

            } else if (MapToOutputStructureDependency.TYPE.name().equals(type)) {
                outputStructDependency = new MapToOutputStructureDependency(line);

            } else if (MapToInputSampleDependency.TYPE.name().equals(type)) {
                // Each sample line adds one entry, in file order.
                sampleDependencies.add(new MapToInputSampleDependency(line));
            }
        }
        // Lines of other types, such as STRUCTURE_USED_BY_MAPS, are ignored, so one file can hold
        // several kinds of dependency.
        _inputStructDependency = inputStructDependency;
        _outputStructDependency = outputStructDependency;
        _inputSampleDependencies = sampleDependencies;
    }

    /**
     * Builds a MapDependencies object pointing to the provided assets.
     * 
     * @param inStructFile The file for the xMap input structure (can be null).
     * @param outStructFile The file for the xMap output structure (can be null).
     * @param sampleFiles The map from element paths to files of their bound sample (can be null or empty).
     * @see #getInputSampleDependencies()
     */
    public MapDependencies(IFile inStructFile, IFile outStructFile, Map<String, IFile> sampleFiles) {
        // Each from() maps a null argument to a null dependency or list.
        this(MapToInputStructureDependency.from(inStructFile), MapToOutputStructureDependency.from(outStructFile),
            MapToInputSampleDependency.from(sampleFiles));
    }

    /** @return the Input {@link MapToInputStructureDependency} entry of this object. Can be null. */
    public MapToInputStructureDependency getInputStructDependency() {
        return _inputStructDependency;
    }

    /** @return the Output {@link MapToOutputStructureDependency} entry of this object. Can be null. */
    public MapToOutputStructureDependency getOutputStructDependency() {
        return _outputStructDependency;
    }

    /** @return the list of {@link MapToInputSampleDependency} entries of this object. Optional and Can be null or empty. */
    public List<MapToInputSampleDependency> getInputSampleDependencies() {
        // This is null after the default constructor, and never null after the string constructor.
        return _inputSampleDependencies;
    }

    /** @return A string representation of the dependencies tracked by this object.This is the inverse of the string constructor */
    @Override
    public String toString() {
        // The order is input structure, then output structure, then samples. Every entry ends with
        // a newline, which the string constructor's split drops, so the two round-trip.
        StringBuilder sb = new StringBuilder();
        if (_inputStructDependency != null) {
            sb.append(_inputStructDependency);
            sb.append(LINE_SEPARATOR);
        }
        if (_outputStructDependency != null) {
            sb.append(_outputStructDependency);
            sb.append(LINE_SEPARATOR);
        }
        if (_inputSampleDependencies != null) {
            _inputSampleDependencies.forEach(sd -> {
                sb.append(sd.toString());
                sb.append(LINE_SEPARATOR);
            });
        }
        return sb.toString();
    }
}
