/*
 * An expression written as an emit element that holds the expression text.
 */
package org.talend.transform.map.api.builder.internal;

public class EmitExpr extends Expression {

    private static final String ELEMENT_NAME = "emit";

    public EmitExpr(String expr) {
        super(ELEMENT_NAME, expr);
    }

}
