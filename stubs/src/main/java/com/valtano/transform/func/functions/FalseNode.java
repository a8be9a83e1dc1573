// Stand-in for the host's map model: an expression function: false
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class FalseNode extends FuncNodeImpl {

    public FalseNode() {
        super("False");
    }
}
