// Stand-in for the DSQL language library (not served): the shared primitive and choice schemas, and the schema of the values of
// a Java class.
package org.talend.maplang.mql.interpreter.impl.schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.Temporal;

import org.talend.maplang.mql.interpreter.schema.MqlSchema;
import org.talend.maplang.mql.schema.MqlSchema.SchemaType;

public class MqlSchemaConstants {

	public static final MqlSchema STRING_SCHEMA = new PrimitiveMqlSchema(SchemaType.STRING);
	public static final MqlSchema BOOLEAN_SCHEMA = new PrimitiveMqlSchema(SchemaType.BOOLEAN);
	public static final MqlSchema INTEGER_SCHEMA = new PrimitiveMqlSchema(SchemaType.INTEGER);
	public static final MqlSchema LONG_SCHEMA = new PrimitiveMqlSchema(SchemaType.LONG);
	public static final MqlSchema FLOAT_SCHEMA = new PrimitiveMqlSchema(SchemaType.FLOAT);
	public static final MqlSchema DOUBLE_SCHEMA = new PrimitiveMqlSchema(SchemaType.DOUBLE);
	public static final MqlSchema DECIMAL_SCHEMA = new PrimitiveMqlSchema(SchemaType.DECIMAL);
	public static final MqlSchema BYTES_SCHEMA = new PrimitiveMqlSchema(SchemaType.BYTES);
	public static final MqlSchema DATE_SCHEMA = new PrimitiveMqlSchema(SchemaType.DATE);
	public static final MqlSchema TIME_SCHEMA = new PrimitiveMqlSchema(SchemaType.TIME);
	public static final MqlSchema DATETIME_SCHEMA = new PrimitiveMqlSchema(SchemaType.DATETIME);
	public static final MqlSchema NULL_SCHEMA = new PrimitiveMqlSchema(SchemaType.NULL);
	public static final MqlSchema UNKNOWN_SCHEMA = new PrimitiveMqlSchema(SchemaType.UNKNOWN);
	public static final MqlSchema CHOICE_OF_NUMERICS = new ChoiceMqlSchema(INTEGER_SCHEMA, LONG_SCHEMA, FLOAT_SCHEMA,
			DOUBLE_SCHEMA, DECIMAL_SCHEMA);
	public static final MqlSchema CHOICE_OF_ALL_PRIMITIVES = new ChoiceMqlSchema(STRING_SCHEMA, BOOLEAN_SCHEMA,
			INTEGER_SCHEMA, LONG_SCHEMA, FLOAT_SCHEMA, DOUBLE_SCHEMA, DECIMAL_SCHEMA, BYTES_SCHEMA, DATE_SCHEMA,
			TIME_SCHEMA, DATETIME_SCHEMA);

	protected MqlSchemaConstants() {
	}

	public static MqlSchema createDecimalSchema() {
		return new PrimitiveMqlSchema(SchemaType.DECIMAL);
	}

	public static MqlSchema createDecimalSchema(int scale) {
		return new PrimitiveMqlSchema(SchemaType.DECIMAL, scale);
	}

	/** The shared schema of a primitive type. */
	public static MqlSchema getPrimitiveSchema(SchemaType type) {
		for (MqlSchema schema : new MqlSchema[] { STRING_SCHEMA, BOOLEAN_SCHEMA, INTEGER_SCHEMA, LONG_SCHEMA,
				FLOAT_SCHEMA, DOUBLE_SCHEMA, DECIMAL_SCHEMA, BYTES_SCHEMA, DATE_SCHEMA, TIME_SCHEMA, DATETIME_SCHEMA,
				NULL_SCHEMA }) {
			if (schema.getSchemaType() == type) {
				return schema;
			}
		}
		return UNKNOWN_SCHEMA;
	}

	/** The schema of the values of a Java class; unknown for a class of no DSQL type. */
	public static MqlSchema getSchema(Class<?> valueClass) {
		if (valueClass == null) {
			return UNKNOWN_SCHEMA;
		}
		if (CharSequence.class.isAssignableFrom(valueClass) || valueClass == Character.class) {
			return STRING_SCHEMA;
		}
		if (valueClass == Boolean.class) {
			return BOOLEAN_SCHEMA;
		}
		if (valueClass == Integer.class || valueClass == Short.class || valueClass == Byte.class) {
			return INTEGER_SCHEMA;
		}
		if (valueClass == Long.class) {
			return LONG_SCHEMA;
		}
		if (valueClass == Float.class) {
			return FLOAT_SCHEMA;
		}
		if (valueClass == Double.class) {
			return DOUBLE_SCHEMA;
		}
		if (BigDecimal.class.isAssignableFrom(valueClass)) {
			return DECIMAL_SCHEMA;
		}
		if (valueClass == byte[].class) {
			return BYTES_SCHEMA;
		}
		if (valueClass == LocalDate.class) {
			return DATE_SCHEMA;
		}
		if (valueClass == LocalTime.class) {
			return TIME_SCHEMA;
		}
		if (Temporal.class.isAssignableFrom(valueClass) || java.util.Date.class.isAssignableFrom(valueClass)) {
			return DATETIME_SCHEMA;
		}
		return UNKNOWN_SCHEMA;
	}
}
