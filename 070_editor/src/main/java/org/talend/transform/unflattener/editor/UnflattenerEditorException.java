/*
 * Unchecked exception for unflattener editor failures. Its constructors pass the message, the
 * cause and the suppression and stack-trace options straight to RuntimeException, so callers need
 * not declare it.
 */
package org.talend.transform.unflattener.editor;

public class UnflattenerEditorException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UnflattenerEditorException() {
        super();
    }

    /**
     * Lets the thrower disable suppression or skip filling in the stack trace.
     */
    public UnflattenerEditorException(String message, Throwable cause, boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public UnflattenerEditorException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnflattenerEditorException(String message) {
        super(message);
    }

    public UnflattenerEditorException(Throwable cause) {
        super(cause);
    }
}
