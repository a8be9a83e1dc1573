package org.talend.transform.runtime.common;

/**
 * A structure conversion whose status reached the exception threshold. Unchecked, like
 * MapExecutionException.
 */
public class StructConversionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public StructConversionException(String message, Throwable cause) {
		super(message, cause);
	}
	public StructConversionException(String message) {
		super(message);
	}
	public StructConversionException(Throwable cause) {
		super(cause);
	}
}
