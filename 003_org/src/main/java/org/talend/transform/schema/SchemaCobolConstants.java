package org.talend.transform.schema;

/**
 * Modeling Cobol types
 *
 *
 */
public final class SchemaCobolConstants {

	/**
	 * Annotation for the Cobol decimal storage type
	 */
	public final static String COBOL_DECIMAL_TYPE = "talend.cobol.decimal.type" ;
	
	/**
	 * Cobol decimal storage types: DISPLAY, ZONED or PACKED
	 */
	public enum CobolDecimalType { DISPLAY, ZONED, PACKED };
	
	/**
	 * Annotation for the sign location of a signed Cobol decimal
	 */
	public final static String COBOL_SIGNED = "talend.cobol.signed" ;
	
	/**
	 * Sign locations: LEADING or TRAILING
	 */
	public enum CobolDecimalSignLocation { LEADING, TRAILING };
	
	/**
	 * Annotation for the object of a Cobol OCCURS DEPENDING ON clause
	 */
	public final static String COBOL_ODO_OBJECT = "talend.cobol.odo.object" ;
	
	/**
	 * Annotation for a separate sign byte in a DISPLAY type number
	 */
	public final static String COBOL_SIGN_SEPARATE = "talend.cobol.sign.separate" ;
	
	
	/**
	 * Private and never called, so the class has no instances; being final, it cannot be
	 * subclassed either. Only the static keys and enums are used.
	 */
	private SchemaCobolConstants() {
		// all fields are meant to be accessed statically.
	}
	
}
