// Stand-in for the DSQL language library (not served): makes contexts of JSON interpreters.
package org.talend.maplang.mql.interpreter.json;

import org.talend.maplang.el.interpreter.api.ExprLangContext;

public final class JsonMqlInterpreterContextFactory {

	private JsonMqlInterpreterContextFactory() {
	}

	/** A context with the built-in functions. */
	public static JsonMqlInterpreterContext create() {
		return create(null);
	}

	public static JsonMqlInterpreterContext create(ExprLangContext exprLangContext) {
		return new JsonMqlInterpreterContext(exprLangContext);
	}
}
