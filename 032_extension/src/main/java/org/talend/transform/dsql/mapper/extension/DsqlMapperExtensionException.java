/*
 * Unchecked exception for the DSQL mapper extension; each constructor hands its message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package org.talend.transform.dsql.mapper.extension;

/**
 * Exceptions to raise in the DSQL mapper extension
 *
 */
public class DsqlMapperExtensionException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public DsqlMapperExtensionException() {
		super();
	}
	
	public DsqlMapperExtensionException(String message, Throwable throwable){
		super(message, throwable);
	}
	
	public DsqlMapperExtensionException(String message){
		super(message);
	}
	
	/**
	 * With only a cause, RuntimeException sets the message to the cause's toString, or null when
	 * the cause is null.
	 */
	public DsqlMapperExtensionException(Throwable throwable){
		super(throwable);
	}

}
