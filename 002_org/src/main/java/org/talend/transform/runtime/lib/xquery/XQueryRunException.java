package org.talend.transform.runtime.lib.xquery;

/**
 * An XQuery that cannot be run. Unchecked, like the map execution exceptions.
 */
public class XQueryRunException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public XQueryRunException(String message) {
		super(message);
	}

	public XQueryRunException(Throwable cause) {
		super(cause);
	}
}
