// Stand-in for the DSQL language library (not served): the expression language context: its function catalogue
// keyed by lower-case name, and the settings of Java calls.
package org.talend.maplang.el.interpreter.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExprLangContext {

	private final Map<String, ExprLangFunction> functions = new LinkedHashMap<>();
	private boolean javaCallAllowed;
	private ClassLoader javaClassLoader;
	private Object exprValueFactory;

	public ExprLangContext() {
	}

	/** The catalogue, mutable, keyed by the lower-case function name. */
	public Map<String, ExprLangFunction> getFunctions() {
		return functions;
	}

	public ExprLangFunction getFunction(String name) {
		return name == null ? null : functions.get(name.toLowerCase());
	}

	public void addFunction(ExprLangFunction function) {
		functions.put(function.getName().toLowerCase(), function);
	}

	public boolean isJavaCallAllowed() {
		return javaCallAllowed;
	}

	public void setJavaCallAllowed(boolean javaCallAllowed) {
		this.javaCallAllowed = javaCallAllowed;
	}

	public ClassLoader getJavaClassLoader() {
		return javaClassLoader;
	}

	public void setJavaClassLoader(ClassLoader javaClassLoader) {
		this.javaClassLoader = javaClassLoader;
	}

	/** The factory of values that the interpreter uses; null for its default. */
	public Object getExprValueFactory() {
		return exprValueFactory;
	}

	public void setExprValueFactory(Object exprValueFactory) {
		this.exprValueFactory = exprValueFactory;
	}
}
