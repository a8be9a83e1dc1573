package org.talend.transform.flattener;

/**
 * All the constants used in the flattener.<br>
 * 
 */
public class FlattenerConstants {

    public static final String PLUGIN_ID = "org.talend.transform.flattener";//$NON-NLS-1$

    /**
     * Separator used to build the path.
     */
    public static final String SEPARATOR = "/";//$NON-NLS-1$

    /**
     * Additional constants used in the structure flattening, for the generation of record, key value pairs and choice.
     */
    public static final String ROW = "row"; //$NON-NLS-1$

    public static final String ENTRY = "entry";//$NON-NLS-1$

    public static final String KEY = "key";//$NON-NLS-1$

    public static final String VALUE = "value";//$NON-NLS-1$
    
    public static final String ALTERNATIVE_PREFIX = "choice";//$NON-NLS-1$

    public static final String NAME_SEPARATOR = "_";//$NON-NLS-1$

    /**
     * Char form of NAME_SEPARATOR; keep both in step.
     */
    public static final char NAME_SEP_CHAR = '_';

    /**
     * Two NAME_SEPARATOR characters in a row.
     */
    public static final String NAME_SEPARATOR_2 = "__";//$NON-NLS-1$

    public static final String ATTRIBUTES_FIELD_NAME = "Attributes";//$NON-NLS-1$
    
    public static final String DEFAULT_MAX_LEN_DECIMAL = "-1";//$NON-NLS-1$
    
    public static final String DEFAULT_MIN_LEN_DECIMAL = "-1";//$NON-NLS-1$
    

    /*
     * Max occurs partition model
     */
    public static final int DEFAULT_MAX_OCCURS_VALUE = 5;

    /**
     * Lower and upper bounds for a maxOccurs setting; DEFAULT_MAX_OCCURS_VALUE (5) lies between
     * them.
     */
    public static final int MIN_MAX_OCCURS_VALUE = 0;

    public static final int MAX_MAX_OCCURS_VALUE = 9999;

    public static final int MAX_GENERATED_COLUMN_WARNING = 1000;

    /**
     * Default maximum length of a column name.
     */
    public static final int DEFAULT_COLUMN_NAME_MAX_LENGTH = 128;

    /**
     * absence of limitation
     */
    public static final int NO_COLUMN_NAME_MAX_LENGTH = -1;

    /**
     * The minimum size for a name segment(one level of the whole name), with the exception of the root level that has
     * no NAME_SEPARATOR so no minSize.
     */
    public static final int MIN_SEGMENT_NAME_LENGTH = 3;
}
