/*
 * Unchecked exception for failed DSQL operations; its four constructors pass the message and cause
 * straight to RuntimeException, so callers need no throws clause.
 */
package org.talend.transform.dsql.map.services.operations;

public class DsqlOperationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DsqlOperationException() {
		super();
	}

	public DsqlOperationException(String message, Throwable cause) {
		super(message, cause);
	}

	public DsqlOperationException(String message) {
		super(message);
	}

	public DsqlOperationException(Throwable cause) {
		super(cause);
	}

}
