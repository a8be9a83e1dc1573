/*
 * Unchecked exception for flattener failures. Each constructor only forwards its arguments to the
 * matching RuntimeException constructor, so callers need not declare or catch it.
 */
package org.talend.transform.avro.flattener;

public class AvroFlattenerException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AvroFlattenerException() {
        super();
    }

    /**
     * Passes the suppression and writable stack-trace switches to RuntimeException unchanged.
     */
    public AvroFlattenerException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public AvroFlattenerException(String message, Throwable cause) {
        super(message, cause);
    }

    public AvroFlattenerException(String message) {
        super(message);
    }

    public AvroFlattenerException(Throwable cause) {
        super(cause);
    }
}
