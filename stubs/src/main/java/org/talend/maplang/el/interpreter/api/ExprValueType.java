// Stand-in for the DSQL language library (not served): the types of expression values, with the names used in
// function signatures.
package org.talend.maplang.el.interpreter.api;

import java.math.BigDecimal;

public enum ExprValueType {
	STRING("string", String.class), INTEGER("integer", Integer.class), LONG("long", Long.class),
	FLOAT("float", Float.class), DOUBLE("double", Double.class), BIGDECIMAL("decimal", BigDecimal.class),
	BOOLEAN("boolean", Boolean.class), BYTES("bytes", byte[].class), DATE("date", java.time.LocalDate.class),
	TIME("time", java.time.LocalTime.class), DATETIME("datetime", java.time.ZonedDateTime.class),
	NULL("null", Void.class), ANY("any", Object.class);

	private final String typeName;
	private final Class<?> valueClass;

	ExprValueType(String typeName, Class<?> valueClass) {
		this.typeName = typeName;
		this.valueClass = valueClass;
	}

	public String getTypeName() {
		return typeName;
	}

	public Class<?> getValueClass() {
		return valueClass;
	}

	/** The class a text of this type is read as (for ANY: a number when it reads as one, else a string). */
	public Class<?> getValueClass(String valueAsString) {
		if (this != ANY) {
			return valueClass;
		}
		try {
			new BigDecimal(valueAsString.trim());
			return BigDecimal.class;
		} catch (RuntimeException e) {
			return String.class;
		}
	}

	/** The type of values of a class; ANY when none fits. */
	public static ExprValueType getType(Class<?> valueClass) {
		for (ExprValueType type : values()) {
			if (type != ANY && type.valueClass.equals(valueClass)) {
				return type;
			}
		}
		return ANY;
	}

	@Override
	public String toString() {
		return typeName;
	}
}
