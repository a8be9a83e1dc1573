/*
 * Unchecked exception that the configuration loaders throw in place of checked IOExceptions,
 * keeping the original as the cause.
 */
package org.talend.transform.runtime.common;

public class ExecutorConfigException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public
    ExecutorConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public
    ExecutorConfigException(String message) {
        super(message);
    }

    public
    ExecutorConfigException(Throwable cause) {
        super(cause);
    }
}
