package org.talend.transform.dsql.map.editor.testrun;

/**
 * Thrown when something has gone wrong
 * during preparing or running the test.
 * 
 */
public class DsqlTestRunException extends RuntimeException {

	
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked. When it carries a cause, the error dialog header shows the cause's message, not
	 * this one.
	 */
	public DsqlTestRunException() {
	}

	public DsqlTestRunException(String message, Throwable cause) {
		super(message, cause);
	}

	public DsqlTestRunException(String message) {
		super(message);
	}

	public DsqlTestRunException(Throwable cause) {
		super(cause);
	}

}
