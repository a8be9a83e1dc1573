// Stand-in for the host's map model: an expression function: a condition and a then value
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class IfThenNode extends FuncNodeImpl {

    public IfThenNode() {
        super("IfThen");
    }
}
