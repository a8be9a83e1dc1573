package org.talend.transform.dsql.map.common;

/**
 * Unchecked, so callers of map load and save need not declare it; it wraps parse and I/O failures.
 */
public class CommonDsqlMapException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param message
	 * @param cause
	 */
	public CommonDsqlMapException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor.
	 * 
	 * @param message
	 */
	public CommonDsqlMapException(String message) {
		super(message);
	}

	/**
	 * Constructor.
	 * 
	 * @param cause
	 */
	public CommonDsqlMapException(Throwable cause) {
		super(cause);
	}

}
