package org.talend.transform.runtime.dsql;

/**
 * A failure between the SAX events of a DSQL map and its mavro data (unchecked).
 */
public class DSQLMapSaxAdaptorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DSQLMapSaxAdaptorException(String message) {
		super(message);
	}

	public DSQLMapSaxAdaptorException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
