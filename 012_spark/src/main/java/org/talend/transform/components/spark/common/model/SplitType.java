/*
 * Record-splitting strategies, plus string constants naming the input representations that are
 * mapped onto them.
 */
package org.talend.transform.components.spark.common.model;

public enum SplitType {
	START_WITH,
	SEPARATOR,
	SIGNATURE,
	FIXED_SIZE,
	SEP_STARTWITH;

	public static final String IDOCS = "idocs";
	public static final String EDI = "edi";
	public static final String HL7V2 = "hl7v2";
	public static final String XML = "xml"; 
	public static final String JSON = "json";
	public static final String FLAT = "flat";
	public static final String COBOL = "cobol";
}
