/*
 * Unchecked base exception declared by ExtraFlattenerProcess.run; since it is abstract, it can
 * only be thrown through concrete subclasses, and each constructor just passes message, cause and
 * suppression settings on to RuntimeException.
 */
package org.talend.transform.flattener.editor;

public abstract class ExtraFlattenerProcessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ExtraFlattenerProcessException() {
        super();
    }

    public ExtraFlattenerProcessException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public ExtraFlattenerProcessException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExtraFlattenerProcessException(String message) {
        super(message);
    }

    public ExtraFlattenerProcessException(Throwable cause) {
        super(cause);
    }

}
