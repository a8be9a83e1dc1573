package org.talend.transform.dependencies;

/**
 * Only STRUCTURE_USED_BY_MAPS lines are loaded. Other lines in the same dependency file are
 * ignored.
 */
public class StructDependencies extends DependencyUsedByMaps {

    /** The dependency type handled by this class. */
    public static final DependencyType TYPE = DependencyType.STRUCTURE_USED_BY_MAPS;

    /** Builds an empty {@link StructDependencies} instance */
    public StructDependencies() {
        // This starts with no Maps, so toString writes nothing until a Map is added.
        super(TYPE);
    }

    /**
     * Builds a {@link StructDependencies} instance from the provided dependency representation.
     * 
     * @param depsStr Contents of a dependency file.
     * 
     * <pre>
     *      Example:
     *      {@code
     *      MAP_INPUT_STRUCTURE,/Test/schema/PbaseIn,UNCHANGED,2022-04-21T13:46:45.047257700Z
     *      MAP_OUTPUT_STRUCTURE,/Test/schema/POut,UNCHANGED,2022-04-21T13:46:45.168042500Z
     *      STRUCTURE_USED_BY_MAPS,/Test/Maps/example.map,/Test/Maps/examples.map
     *      MAP_INPUT_SAMPLE,/person,/Test/samples/example.json
     *      SAMPLE_USED_BY_MAPS,/Test/Maps/example.map,/Test/Maps/example2.map
     *      }
     * </pre>
     */
    public StructDependencies(String depsStr) {
        super(TYPE, depsStr);
    }
}
