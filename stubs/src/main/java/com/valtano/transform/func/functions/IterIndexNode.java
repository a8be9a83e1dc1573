// Stand-in for the host's map model: an expression function: the index of the current item of a loop
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class IterIndexNode extends FuncNodeImpl {

    public IterIndexNode() {
        super("IterIndex");
    }
}
