/*
 * Unchecked exception that the configuration readers use to wrap IOExceptions raised while loading
 * map resources, so their callers need no checked handling.
 */
package org.talend.transform.runtime.lib;

public class ExecutorConfigException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 */
	public ExecutorConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor
	 */
	public ExecutorConfigException(String message) {
		super(message);
	}

	/**
	 * Constructor
	 */
	public ExecutorConfigException(Throwable cause) {
		super(cause);
	}

}
