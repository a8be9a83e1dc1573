// Stand-in for the host's map model: an expression function: absolute value
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class AbsNode extends FuncNodeImpl {

    public AbsNode() {
        super("Abs");
    }
}
