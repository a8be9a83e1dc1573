package org.talend.transform.avro.flattener;

/**
 * Decides whether a custom property id is filtered.
 */
public interface CustomPropFilter {

    /**
     * Returns true if the property with the given id is filtered.
     */
    boolean isFiltered(String propId);
}
