// Stand-in for the DSQL language library (not served): a value computed by the interpreter.
package org.talend.maplang.mql.interpreter.expr;

import java.math.BigDecimal;

import org.talend.maplang.el.interpreter.api.ExprValue;
import org.talend.maplang.el.interpreter.api.ExprValueType;

public class MqlExprValue implements ExprValue {

	private final Object value;

	public MqlExprValue(Object value) {
		this.value = value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public ExprValueType getType() {
		return value == null ? ExprValueType.NULL : ExprValueType.getType(value.getClass());
	}

	@Override
	public String stringValue() {
		if (value == null) {
			return null;
		}
		return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
	}

	@Override
	public String toString() {
		return String.valueOf(stringValue());
	}
}
