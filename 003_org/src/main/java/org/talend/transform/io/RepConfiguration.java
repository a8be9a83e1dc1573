package org.talend.transform.io;

/**
 * Settings of a representation, built once per element configuration by its factory and handed to
 * each reader or writer of that element. A representation answers only the settings it has.
 */
public interface RepConfiguration {

    /**
     * @return the name of the representation, or null
     */
    default String getName() {
        return null;
    }

    /**
     * @return whether map entries are read without their entry, key and value elements
     */
    default boolean isInputOmitMapEntryKeyValue() {
        return false;
    }

    /**
     * Tells a representation that skips leading lines to read them instead.
     */
    default void setIgnoreSkipLines(boolean ignoreSkipLines) {
    }
}
