// Stand-in for the DSQL language library (not served): makes the values of the interpreter of a context (set on its expression
// context as the value factory).
package org.talend.maplang.mql.interpreter.expr;

import java.lang.reflect.InvocationTargetException;

import org.talend.maplang.el.interpreter.api.ExprValue;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterException;

public class MqlExprValueFactoryImpl {

	private final MqlInterpreterContext context;

	public MqlExprValueFactoryImpl(MqlInterpreterContext context) {
		this.context = context;
	}

	public MqlInterpreterContext getContext() {
		return context;
	}

	public ExprValue createExprValue(Object value) {
		return new MqlExprValue(value);
	}

	public ExprValue create(Object value) {
		return createExprValue(value);
	}

	/** The value of a text read as the class (by its valueOf(String), parse(CharSequence) or String constructor). */
	public ExprValue create(String valueAsString, Class<?> valueClass) {
		if (valueAsString == null || valueClass.isInstance(valueAsString)) {
			return create(valueAsString);
		}
		String text = valueAsString.trim();
		try {
			try {
				return create(valueClass.getMethod("valueOf", String.class).invoke(null, text));
			} catch (NoSuchMethodException e) {
				try {
					return create(valueClass.getMethod("parse", CharSequence.class).invoke(null, text));
				} catch (NoSuchMethodException e2) {
					return create(valueClass.getConstructor(String.class).newInstance(text));
				}
			}
		} catch (ReflectiveOperationException e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			throw new MqlInterpreterException("'" + valueAsString + "' is not a " + valueClass.getSimpleName(), cause);
		}
	}
}
