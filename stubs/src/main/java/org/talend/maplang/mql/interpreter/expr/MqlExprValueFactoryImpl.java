// Stand-in for the DSQL language library (not served): makes the values of the interpreter of a context (set on its expression
// context as the value factory).
package org.talend.maplang.mql.interpreter.expr;

import org.talend.maplang.el.interpreter.api.ExprValue;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;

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
}
