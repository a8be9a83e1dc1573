/*
 * Unchecked exception, so execute can throw it without callers declaring it. It adds no fields,
 * and its four constructors only forward message and cause to RuntimeException.
 */
package org.talend.transform.runtime.common;

public class MapExecutionException extends RuntimeException {
	/**
	 * version id
	 */
	private static final long serialVersionUID=1L;

	public MapExecutionException() {
		super();
	}
	public MapExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
	public MapExecutionException(String message) {
		super(message);
	}
	public MapExecutionException(Throwable cause) {
		super(cause);
	}
}
