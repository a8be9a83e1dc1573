// Stand-in for the DSQL language library (not served): @contextVariable(name = 'n', value = 'v', type = 'String'): sets the
// context variable n (the global variable "$context_n") to the value, read as its type (String, Integer, Long, Float, Double,
// BigDecimal, Boolean, Date).
package org.talend.maplang.external.annotations;

import java.math.BigDecimal;
import java.util.Map;

import org.talend.maplang.external.functions.GetContextVariableFunction;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterException;
import org.talend.maplang.mql.interpreter.annotation.DsqlAnnotationDef;

public class ContextVariableAnnotationDef implements DsqlAnnotationDef {

	public static final String NAME = "contextVariable";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void apply(MqlInterpreterContext context, Map<String, Object> parameters) {
		Object name = parameters.get("name");
		if (name == null) {
			throw new MqlInterpreterException("@" + NAME + ": the parameter 'name' is missing");
		}
		Object value = parameters.get("value");
		Object type = parameters.get("type");
		context.setGlobalVariableValue(GetContextVariableFunction.VARIABLE_PREFIX + name,
				value == null ? null : convert(value.toString(), type == null ? "String" : type.toString()));
	}

	private static Object convert(String value, String type) {
		String simpleType = type.substring(type.lastIndexOf('.') + 1).toLowerCase();
		try {
			switch (simpleType) {
			case "integer":
			case "int":
				return Integer.valueOf(value.trim());
			case "long":
				return Long.valueOf(value.trim());
			case "float":
				return Float.valueOf(value.trim());
			case "double":
				return Double.valueOf(value.trim());
			case "bigdecimal":
				return new BigDecimal(value.trim());
			case "boolean":
				return Boolean.valueOf(value.trim());
			case "date":
				return java.time.LocalDate.parse(value.trim());
			default:
				return value;
			}
		} catch (RuntimeException e) {
			throw new MqlInterpreterException("@" + NAME + ": '" + value + "' is not a " + type, e);
		}
	}
}
