package org.talend.transform.avro.flattener;

/**
 * Implementations answer per property name; what isHighPriority changes is left to them.
 */
public interface CustomPropertyFilter {

    /**
     * Used to filter property name.
     */
    public boolean isFiltered(String propertyName, boolean isHighPriority);

}
