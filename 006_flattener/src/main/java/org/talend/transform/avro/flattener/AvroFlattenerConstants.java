package org.talend.transform.avro.flattener;

/**
 * Shared names and limits for flattening. DEFAULT_MAX_OCCURS_VALUE (5) is the limit that the
 * clear-all command in REMCommandFactory resets every array and map node to.
 */
public class AvroFlattenerConstants {
    /**
     * Path separator
     */
    public static final String SEPARATOR = "/";

    /**
     * Name for the row element
     */
    public static final String ROW = "row";
    /**
     * Name for the entry element used by map
     */
    public static final String ENTRY = "entry";
    /**
     * Name for the key element used by map
     */
    public static final String KEY = "key";
    /**
     * Name for the value element used by map
     */
    public static final String VALUE = "value";
    /**
     * Prefix for alternatives (union != null)
     */
    public static final String ALTERNATIVE_PREFIX = "choice";
    /**
     * Char used for breaking names
     */
    public static final String NAME_SEPARATOR = "_";
    /**
     * Default max occurs value for array and map
     */
    public static final int DEFAULT_MAX_OCCURS_VALUE = 5;
    
    /**
     * minimu value for max occurs
     */
    public static final int MIN_MAX_OCCURS_VALUE = 0;
    
    /**
     * max value for maxOccurs
     */
    public static final int MAX_MAX_OCCURS_VALUE = 9999;

    /**
     * A maximum optimal columns number for generated flattened schema
     */
    public static final int MAX_GENERATED_COLUMN_WARNING = 1000;
}
