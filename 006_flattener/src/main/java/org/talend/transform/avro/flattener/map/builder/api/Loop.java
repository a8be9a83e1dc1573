/*
 * Sets the element name so that Expression.toXml writes the expression string as the text of a
 * "loop" element.
 */
package org.talend.transform.avro.flattener.map.builder.api;

public class Loop extends Expression {
    private static final String ELEMENT_NAME = "loop";

    public Loop(String expr) {
        super(ELEMENT_NAME, expr);
    }
}
