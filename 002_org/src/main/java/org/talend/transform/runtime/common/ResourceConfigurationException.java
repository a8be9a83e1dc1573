package org.talend.transform.runtime.common;

/**
 * A map or structure that cannot be set up. Unchecked, so set-up code can throw it from lambdas.
 */
public class ResourceConfigurationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ResourceConfigurationException() {
		super();
	}
	public ResourceConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
	public ResourceConfigurationException(String message) {
		super(message);
	}
	public ResourceConfigurationException(Throwable cause) {
		super(cause);
	}
}
