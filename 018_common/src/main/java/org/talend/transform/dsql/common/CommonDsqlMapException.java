/*
 * Unchecked exception that forwards a message, a cause, or both to RuntimeException, so code
 * raising it declares no throws clause.
 */
package org.talend.transform.dsql.common;

/**
 * Unchecked exception.
 * 
 *
 */
public class CommonDsqlMapException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CommonDsqlMapException(String message, Throwable e) {
		super(message, e);
	}

	public CommonDsqlMapException(String message) {
		super(message);
	}

	public CommonDsqlMapException(Throwable e) {
		super(e);
	}

}
