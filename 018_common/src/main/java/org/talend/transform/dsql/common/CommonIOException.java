/*
 * Unchecked exception whose three constructors forward a message, a cause, or both to
 * RuntimeException, so throwers need no throws clause.
 */
package org.talend.transform.dsql.common;

/**
 * Unchecked exception.
 * 
 *
 */
public class CommonIOException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CommonIOException(String message, Throwable e) {
		super(message, e);
	}

	public CommonIOException(String message) {
		super(message);
	}

	public CommonIOException(Throwable e) {
		super(e);
	}

}
