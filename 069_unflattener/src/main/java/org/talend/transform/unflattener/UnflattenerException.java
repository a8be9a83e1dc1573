/*
 * Unchecked exception the unflattener API throws when it rejects an edit, such as an empty path
 * list, an illegal name or a name clash; UnflattenerImpl fills it with text from Messages. Each
 * constructor only passes its arguments on to RuntimeException.
 */
package org.talend.transform.unflattener;

public class UnflattenerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnflattenerException() {
        super();
    }

    /**
     * @param message
     * @param cause
     * @param enableSuppression
     * @param writableStackTrace
     */
    public UnflattenerException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * @param message
     * @param cause
     */
    public UnflattenerException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message
     */
    public UnflattenerException(String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public UnflattenerException(Throwable cause) {
        super(cause);
    }

}
