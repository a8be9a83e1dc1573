/*
 * Narrows ResourceConfigurationException to structure conversions, so callers can catch just these
 * set-up failures while the exception stays unchecked. Unlike its parent, it has no constructor
 * without arguments.
 */
package org.talend.transform.runtime.common;

/**
 * A structure conversion that cannot be set up.
 */
public class StructConfigurationException extends ResourceConfigurationException {
	private static final long serialVersionUID = 1L;

	public StructConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
	public StructConfigurationException(String message) {
		super(message);
	}
	public StructConfigurationException(Throwable cause) {
		super(cause);
	}
}
