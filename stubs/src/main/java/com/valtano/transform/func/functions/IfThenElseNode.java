// Stand-in for the host's map model: an expression function: a condition, a then value and an else value
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class IfThenElseNode extends FuncNodeImpl {

    public IfThenElseNode() {
        super("IfThenElse");
    }
}
