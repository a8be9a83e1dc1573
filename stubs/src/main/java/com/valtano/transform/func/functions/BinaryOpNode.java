// Stand-in for the host's map model: an expression function: arithmetic operation, " + ", " - ", " * ", " div " or " mod "
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class BinaryOpNode extends FuncNodeImpl {

    private String _operation;

    public BinaryOpNode() {
        super("BinaryOp");
    }

    public String getOperation() {
        return _operation;
    }

    public BinaryOpNode setOperation(String operation) {
        _operation = operation;
        return this;
    }
}
