package org.talend.transform.unflattener.map;

/**
 * Exception for a unflattening map.
 */
public class UnflatteningMapException extends RuntimeException {

    /**
     * Unchecked, so the map builder can throw it for an empty output, an unsupported node type or
     * a missing primitive schema without declaring it.
     */
    private static final long serialVersionUID = 1L;

    /** 
     * Constructor
     */
    public UnflatteningMapException() {
        super();
    }

    /**
     * Constructor
     * 
     * @param message
     * @param cause
     * @param enableSuppression
     * @param writableStackTrace
     */
    public UnflatteningMapException(String message, Throwable cause, boolean enableSuppression,
            boolean writableStackTrace) {
        // Standard Throwable semantics: with writableStackTrace false no stack trace is kept.
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * Constructor
     * 
     * @param message
     * @param cause
     */
    public UnflatteningMapException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor
     * 
     * @param message
     */
    public UnflatteningMapException(String message) {
        super(message);
    }

    /**
     * Constructor
     * 
     * @param cause
     */
    public UnflatteningMapException(Throwable cause) {
        super(cause);
    }

}
