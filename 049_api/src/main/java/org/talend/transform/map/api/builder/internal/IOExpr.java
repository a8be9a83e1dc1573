/*
 * An expression written as an io element that holds the expression text.
 */
package org.talend.transform.map.api.builder.internal;

public class IOExpr extends Expression {

    private static final String ELEMENT_NAME = "io";

    public IOExpr(String expr) {
        super(ELEMENT_NAME, expr);
    }

}
