/*
 * An expression written as a loop element that holds the expression text.
 */
package org.talend.transform.map.api.builder.internal;

public class LoopExpr extends Expression {

    private static final String ELEMENT_NAME = "loop";

    public LoopExpr(String expr) {
        super(ELEMENT_NAME, expr);
    }

}
