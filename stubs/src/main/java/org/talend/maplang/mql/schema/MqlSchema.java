// Stand-in for the DSQL language library (not served): the type of a DSQL value (record, array, choice, enum or primitive).
package org.talend.maplang.mql.schema;

public interface MqlSchema {

	enum SchemaType {
		RECORD, ARRAY, CHOICE, ENUM, STRING, BOOLEAN, INTEGER, LONG, FLOAT, DOUBLE, DECIMAL, BYTES, DATE, TIME,
		DATETIME, NULL, UNKNOWN;

		public boolean isPrimitive() {
			return ordinal() >= STRING.ordinal() && this != UNKNOWN;
		}

		public boolean isNumeric() {
			return this == INTEGER || this == LONG || this == FLOAT || this == DOUBLE || this == DECIMAL;
		}

		public boolean isUnknown() {
			return this == UNKNOWN;
		}
	}

	SchemaType getSchemaType();

	/** The name of a named record or enum, else null. */
	String getName();
}
