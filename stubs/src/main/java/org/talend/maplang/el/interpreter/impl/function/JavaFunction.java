// Stand-in for the DSQL language library (not served): the names of the two Java bridge functions, whose calls
// the interpreter evaluates itself.
package org.talend.maplang.el.interpreter.impl.function;

public final class JavaFunction {

	public static final String JAVA_CALL = "java:call";
	public static final String JAVA_NEW = "java:new";

	private JavaFunction() {
	}

	public static boolean isJavaCall(String name) {
		return JAVA_CALL.equalsIgnoreCase(name);
	}

	public static boolean isJavaNew(String name) {
		return JAVA_NEW.equalsIgnoreCase(name);
	}
}
