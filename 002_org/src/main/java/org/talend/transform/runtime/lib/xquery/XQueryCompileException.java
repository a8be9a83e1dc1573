package org.talend.transform.runtime.lib.xquery;

/**
 * An XQuery that cannot be compiled. Unchecked, like the map execution exceptions.
 */
public class XQueryCompileException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XQueryCompileException(String message) {
		super(message);
	}

	public XQueryCompileException(Throwable cause) {
		super(cause);
	}
}
