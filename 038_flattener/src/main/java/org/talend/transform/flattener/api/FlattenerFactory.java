package org.talend.transform.flattener.api;

/**
 * Factory class to create new Flattener
 */
public class FlattenerFactory {
    /** private constructor to hide the implicit public one. */
    private FlattenerFactory() {
    }

    /**
     * Returns a new Flattener instance.
     * 
     * @return the flattener interface
     */
    public static Flattener create() {
        // Each call returns a new instance, because FlattenerImpl keeps the model of its last run
        // in its fields.
        return new FlattenerImpl();
    }
}
