// Stand-in for the host's map model: an expression function: the number of values
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class CountNode extends FuncNodeImpl {

    public CountNode() {
        super("Count");
    }
}
