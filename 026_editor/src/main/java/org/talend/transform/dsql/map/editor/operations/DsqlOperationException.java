package org.talend.transform.dsql.map.editor.operations;

/**
 * DsqlOperationException : specific exception for DSQLMapEditor operations
 *
 */
public class DsqlOperationException extends RuntimeException {

    /**
     * Default constructor
     */
    public DsqlOperationException() {
        // Unchecked, so operation code can throw it without declaring it.
        super();
    }

    /**
     * Constructor DsqlOperationException.
     * @param message String
     * @param cause Throwable
     */
    public DsqlOperationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor DsqlOperationException.
     * @param message String
     */
    public DsqlOperationException(String message) {
        super(message);
    }

    /**
     * Constructor DsqlOperationException.
     * @param cause Throwable
     */
    public DsqlOperationException(Throwable cause) {
        super(cause);
    }

    /**
     * Fixed serial version, since RuntimeException is Serializable.
     */
    private static final long serialVersionUID = 1L;
}
