/*
 * An Expression whose XML element name is always "value", holding the given expression text.
 */
package org.talend.transform.map.api.builder.internal;

public class ValueExpr extends Expression {
    private static final String ELEMENT_NAME = "value";

    public ValueExpr(String expr) {
        super(ELEMENT_NAME, expr);
    }
}
