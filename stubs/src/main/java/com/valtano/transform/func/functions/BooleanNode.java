// Stand-in for the host's map model: an expression function: "and" or "or" of its arguments
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class BooleanNode extends FuncNodeImpl {

    private String _condition;

    public BooleanNode() {
        super("Boolean");
    }

    public String getCondition() {
        return _condition;
    }

    public BooleanNode setCondition(String condition) {
        _condition = condition;
        return this;
    }
}
