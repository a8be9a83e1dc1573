// Stand-in for the DSQL language library (not served): an error of a query-language function, e.g. a result schema it cannot
// give for those arguments (unchecked).
package org.talend.maplang.mql.interpreter.function;

import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctionException;

public class QueryLangFunctionException extends ExprLangFunctionException {

	private static final long serialVersionUID = 1L;

	public QueryLangFunctionException(String message) {
		super(message);
	}
}
