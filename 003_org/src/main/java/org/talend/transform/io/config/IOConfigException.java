/*
 * Unchecked exception for invalid IO configuration, built from a message, a cause, or both, so
 * callers need not declare it.
 */
package org.talend.transform.io.config;

public class IOConfigException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IOConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public IOConfigException(String message) {
        super(message);
    }

    public IOConfigException(Throwable cause) {
        super(cause);
    }

}
