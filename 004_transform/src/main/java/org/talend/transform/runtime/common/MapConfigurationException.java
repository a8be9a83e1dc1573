/*
 * This is a checked exception that MapExecutor declares on setUp, execute and executeToStream.
 * Each of its four constructors only passes its message and cause on to Exception.
 */
package org.talend.transform.runtime.common;

/**
 * Indicates that there are problems with map configurations
 *
 */
@SuppressWarnings("javadoc")
public class MapConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public MapConfigurationException() {
    }

    public MapConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public MapConfigurationException(String message) {
        super(message);
    }

    public MapConfigurationException(Throwable cause) {
        super(cause);
    }

}
