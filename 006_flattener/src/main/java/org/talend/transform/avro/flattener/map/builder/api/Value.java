/*
 * Sets the element name so that Expression.toXml writes the expression string as the text of a
 * "value" element.
 */
package org.talend.transform.avro.flattener.map.builder.api;

public class Value extends Expression {
    private static final String ELEMENT_NAME = "value";

    public Value(String expr) {
        super(ELEMENT_NAME, expr);
    }
}
