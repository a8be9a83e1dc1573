// Stand-in for the DSQL language library (not served): an error of a catalogue function (unchecked).
package org.talend.maplang.el.interpreter.impl.function;

public class RenriBexFunctionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RenriBexFunctionException(String message) {
		super(message);
	}

	public RenriBexFunctionException(String message, Throwable cause) {
		super(message, cause);
	}
}
