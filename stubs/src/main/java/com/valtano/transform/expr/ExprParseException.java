// Stand-in for the host's map model: an expression text that does not parse
package com.valtano.transform.expr;

public class ExprParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExprParseException(String message) {
        super(message);
    }
}
