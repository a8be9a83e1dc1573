/*
 * Adds a message-specific flag to the shared properties of composites and elements.
 */
package org.talend.transform.parser.edifact.specs.model;

public interface CompositeOrElement<T extends Common<T>> extends Common<T> {

    boolean isMsgSpecific();

    T setMsgSpecific(boolean msgSpecific);


}
