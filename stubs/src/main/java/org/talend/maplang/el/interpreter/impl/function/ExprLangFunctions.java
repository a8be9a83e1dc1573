// Stand-in for the DSQL language library (not served): the view of a context's catalogue that the parsers look
// function names up in.
package org.talend.maplang.el.interpreter.impl.function;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.api.ExprLangFunction;

public class ExprLangFunctions {

	private final ExprLangContext context;

	public ExprLangFunctions(ExprLangContext context) {
		this.context = context;
	}

	public ExprLangContext getContext() {
		return context;
	}

	/** The function of that name (any case), or null; the two Java bridge names are always known. */
	public ExprLangFunction getFunction(String name) {
		return context.getFunction(name);
	}

	public boolean isFunction(String name) {
		return getFunction(name) != null || JavaFunction.isJavaCall(name) || JavaFunction.isJavaNew(name);
	}
}
