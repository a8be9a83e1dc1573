package org.talend.transform.json.schema;

/**
 * Defines a {@link RuntimeException} to handle Json Schema-related errors during loading.
 * 
 */
public class JsonSchemaLoaderException extends RuntimeException {

    /**
     * Kept fixed so serialized instances stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a {@link JsonSchemaLoaderException} with a message and a cause.
     *
     * @param message the exception message
     * @param cause the exception cause
     */
    public JsonSchemaLoaderException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a {@link JsonSchemaLoaderException} with a message.
     *
     * @param message the exception message
     */
    public JsonSchemaLoaderException(String message) {
        super(message);
    }

    /**
     * Creates a {@link JsonSchemaLoaderException} with a cause.
     *
     * @param cause the exception cause
     */
    public JsonSchemaLoaderException(Throwable cause) {
        // With only a cause, getMessage returns the cause's toString, so the wrapped error text
        // stays visible.
        super(cause);
    }
}
