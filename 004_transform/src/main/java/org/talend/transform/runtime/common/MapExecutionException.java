/*
 * This is a checked exception that MapExecutor declares on execute for failures during a run. Each
 * of its four constructors only passes its message and cause on to Exception.
 */
package org.talend.transform.runtime.common;

/**
 * Indicates that there is problem in the execution of map
 *
 */
@SuppressWarnings("javadoc")
public class MapExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

    public MapExecutionException() {
    }

    public MapExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public MapExecutionException(String message) {
        super(message);
    }

    public MapExecutionException(Throwable cause) {
        super(cause);
    }

}
