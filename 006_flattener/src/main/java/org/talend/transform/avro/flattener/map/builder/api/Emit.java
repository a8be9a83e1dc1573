/*
 * Sets the element name so that Expression.toXml writes the expression string as the text of an
 * "emit" element.
 */
package org.talend.transform.avro.flattener.map.builder.api;

public class Emit extends Expression {
    private static final String ELEMENT_NAME = "emit";

    public Emit(String expr) {
        super(ELEMENT_NAME, expr);
    }
}
