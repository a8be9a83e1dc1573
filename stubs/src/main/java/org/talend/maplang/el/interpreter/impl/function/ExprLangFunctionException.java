// Stand-in for the DSQL language library (not served): an error of a catalogue function (unchecked).
package org.talend.maplang.el.interpreter.impl.function;

public class ExprLangFunctionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExprLangFunctionException(String message) {
		super(message);
	}

	public ExprLangFunctionException(String message, Throwable cause) {
		super(message, cause);
	}
}
