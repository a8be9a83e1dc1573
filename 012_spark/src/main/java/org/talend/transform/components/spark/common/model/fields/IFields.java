/*
 * Column labels for a field table. PROPS holds seven of them in display order, and FIELD_SAMPLE is
 * not part of it.
 */
package org.talend.transform.components.spark.common.model.fields;

public interface IFields {

	final static String FIELD_ENABLE = "Enable";
	final static String FIELD_NAME = "Field Name";
	final static String FIELD_TYPE = "Type";
	final static String FIELD_OPERATION = "Operation";
	final static String FIELD_VALUE = "Value";
	final static String FIELD_START = "Start";
	final static String FIELD_LENGTH = "Length";
	final static String FIELD_SAMPLE = "Values/Frequencies";

	final static String[] PROPS = { FIELD_ENABLE, FIELD_NAME, FIELD_TYPE, FIELD_OPERATION, FIELD_VALUE, FIELD_START,
			FIELD_LENGTH };
}
