// Stand-in for the host's map model: an expression function: negation
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class BooleanNotNode extends FuncNodeImpl {

    public BooleanNotNode() {
        super("Not");
    }
}
