// Stand-in for the DSQL language library (not served): the view of a context's catalogue that the parsers look
// function names up in.
package org.talend.maplang.el.interpreter.impl.function;

import org.talend.maplang.el.interpreter.api.RenriBexContext;
import org.talend.maplang.el.interpreter.api.RenriBexFunction;

public class RenriBexFunctions {

	private final RenriBexContext context;

	public RenriBexFunctions(RenriBexContext context) {
		this.context = context;
	}

	public RenriBexContext getContext() {
		return context;
	}

	/** The function of that name (any case), or null; the two Java bridge names are always known. */
	public RenriBexFunction getFunction(String name) {
		return context.getFunction(name);
	}

	public boolean isFunction(String name) {
		return getFunction(name) != null || JavaFunction.isJavaCall(name) || JavaFunction.isJavaNew(name);
	}
}
