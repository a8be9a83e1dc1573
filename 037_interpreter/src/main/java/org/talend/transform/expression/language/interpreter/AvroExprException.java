/*
 * Unchecked exception thrown here for failed argument checks, unknown functions, missing input and
 * wrapped I/O errors.
 */
package org.talend.transform.expression.language.interpreter;

public class AvroExprException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AvroExprException() {
		super();
	}

	public AvroExprException(String msg, Throwable ex) {
		super(msg, ex);
	}

	public AvroExprException(String msg) {
		super(msg);
	}

	public AvroExprException(Throwable ex) {
		super(ex);
	}
}
