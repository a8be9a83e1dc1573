/*
 * Gives map configuration failures their own exception type under ResourceConfigurationException,
 * adding no state; its four constructors only forward message and cause.
 */
package org.talend.transform.runtime.common;

public class MapConfigurationException extends ResourceConfigurationException {
	/**
	 * version id
	 */
	private static final long serialVersionUID=1L;

	public MapConfigurationException() {
		super();
	}
	public MapConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
	public MapConfigurationException(String message) {
		super(message);
	}
	public MapConfigurationException(Throwable cause) {
		super(cause);
	}
}
