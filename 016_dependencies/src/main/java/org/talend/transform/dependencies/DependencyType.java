package org.talend.transform.dependencies;

/** Enumeration of dependency types */
public enum DependencyType {

    /** Map dependency: Map <---> Input Structure */
    MAP_INPUT_STRUCTURE,

    /** Map dependency: Map <---> Output Structure */
    MAP_OUTPUT_STRUCTURE,

    /** Structure dependency: Structure <---> Maps using it */
    STRUCTURE_USED_BY_MAPS,

    /**
     * Map dependency: Input Sample <---> Map input node <br>
     * Map-to-Sample dependency can optionally include a path to a specific node in the Sample.
     */
    MAP_INPUT_SAMPLE,

    /** Sample dependency: Sample <---> Maps using it */
    SAMPLE_USED_BY_MAPS
}
