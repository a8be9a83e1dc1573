// Stand-in for the host's map model: an expression function: true
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class TrueNode extends FuncNodeImpl {

    public TrueNode() {
        super("True");
    }
}
