/*
 * Unchecked exception for flattener errors, which FlattenerUtils throws when a node path is not
 * found; each constructor hands its message, cause and suppression or stack-trace flags straight
 * to RuntimeException.
 */
package org.talend.transform.flattener;

/**
 * This exception is the most generic exception of the flattener module.<br>
 *
 */
public class FlattenerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FlattenerException() {
    }

    public FlattenerException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public FlattenerException(String message, Throwable cause) {
        super(message, cause);
    }

    public FlattenerException(String message) {
        super(message);
    }

    public FlattenerException(Throwable cause) {
        super(cause);
    }

}
