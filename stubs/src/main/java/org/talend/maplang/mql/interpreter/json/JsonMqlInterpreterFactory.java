// Stand-in for the DSQL language library (not served): makes JSON interpreters.
package org.talend.maplang.mql.interpreter.json;

public final class JsonMqlInterpreterFactory {

	private JsonMqlInterpreterFactory() {
	}

	/** An interpreter with a new context of the built-in functions. */
	public static JsonMqlInterpreter create() {
		return create(JsonMqlInterpreterContextFactory.create());
	}

	public static JsonMqlInterpreter create(JsonMqlInterpreterContext context) {
		return new JsonMqlInterpreter(context);
	}
}
