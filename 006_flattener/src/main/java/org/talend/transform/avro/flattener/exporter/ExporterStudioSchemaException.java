/*
 * Unchecked exception for the schema exporter, so callers need not declare it. Each constructor
 * passes its arguments unchanged to the matching RuntimeException constructor.
 */
package org.talend.transform.avro.flattener.exporter;

public class ExporterStudioSchemaException extends RuntimeException {
	
	/**
	 * Fixed serialization version for this serializable exception.
	 */
	private static final long serialVersionUID = 1L;

	public ExporterStudioSchemaException() {
		super();
	}
	
	public ExporterStudioSchemaException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public ExporterStudioSchemaException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExporterStudioSchemaException(String message) {
		super(message);
	}

	public ExporterStudioSchemaException(Throwable cause) {
		super(cause);
	}
	
}
