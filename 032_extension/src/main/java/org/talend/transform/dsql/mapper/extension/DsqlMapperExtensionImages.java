package org.talend.transform.dsql.mapper.extension;

/**
 * Static class regrouping the image keys used in the mapper extension
 *
 */
public class DsqlMapperExtensionImages {

	// ----------------------------------------
	// Data load actions
	// ----------------------------------------
	
	/**
	 * Key of the image to use to show the clear DSQL map action
	 */
    public static final String CLEAR_KEY = "org.talend.transform.dsql.mapper.extension.images.clear";

	/**
	 * Key of the image to use to show the load DSQL map action
	 */
    public static final String IMPORT_KEY = "org.talend.transform.dsql.mapper.extension.images.import";
    
	/**
	 * Key of the image to use to show the export DSQL map action
	 */
    public static final String EXPORT_KEY = "org.talend.transform.dsql.mapper.extension.images.export";
    
    // ----------------------------------------
	// Undo/Redo actions
	// ----------------------------------------
	
	/**
	 * Key of the image to use to show the undo action
	 */
    public static final String UNDO_KEY = "org.talend.transform.dsql.mapper.extension.images.undo";

	/**
	 * Key of the image to use to show the undo action disabled
	 */
    public static final String UNDO_DISABLED_KEY = "org.talend.transform.dsql.mapper.extension.images.undo.disabled";
    
	/**
	 * Key of the image to use to show the redo action
	 */
    public static final String REDO_KEY = "org.talend.transform.dsql.mapper.extension.images.redo";

	/**
	 * Key of the image to use to show the redo action disabled
	 */
    public static final String REDO_DISABLED_KEY = "org.talend.transform.dsql.mapper.extension.images.redo.disabled";
    
    // ----------------------------------------
	// Debug actions
	// ----------------------------------------

	/**
	 * Key of the image to use to show the execute operations action
	 */
    public static final String EXECUTE_OPERATIONS_KEY = "org.talend.transform.dsql.mapper.extension.images.execute";
    
    /**
   	 * Key of the image to use to show the full DSQL script action
   	 */
    public static final String DSQL_SCRIPT_KEY = "org.talend.transform.dsql.mapper.extension.images.dsql.script";
    
}
