package org.talend.transform.flattener.editor;

/**
 * Represents a flattening map-related exception.
 * 
 */
public class FlatteningMapException extends RuntimeException {
    /**
     * Unchecked, so FlatteningMapUtils can rethrow a wrapped CoreException without its callers
     * declaring it. The serial version is fixed because Throwable is Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new exception instance
     */
    public FlatteningMapException() {
        super();
    }

    /**
     * Creates a new exception instance
     * 
     * @param message -
     *            the exception message
     * @param cause -
     *            the exception cause
     * @param enableSuppression -
     *            indicates if the supression is enabled
     * @param writableStackTrace -
     *            indicates if the stack trace is writable
     */
    public FlatteningMapException(final String message, final Throwable cause, final boolean enableSuppression,
            final boolean writableStackTrace) {
        // Passed straight to RuntimeException. With writableStackTrace false no stack trace is
        // recorded, and with enableSuppression false suppressed exceptions are dropped.
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * Creates a new exception instance
     * 
     * @param message -
     *            the exception message
     * @param cause -
     *            the exception cause
     */
    public FlatteningMapException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a new exception instance
     * 
     * @param message -
     *            the exception message
     */
    public FlatteningMapException(final String message) {
        super(message);
    }

    /**
     * Creates a new exception instance
     * 
     * @param cause -
     *            the exception cause
     */
    public FlatteningMapException(final Throwable cause) {
        super(cause);
    }

}
