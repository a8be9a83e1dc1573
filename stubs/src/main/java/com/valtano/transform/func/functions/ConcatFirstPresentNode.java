// Stand-in for the host's map model: an expression function: the first present value
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class ConcatFirstPresentNode extends FuncNodeImpl {

    public ConcatFirstPresentNode() {
        super("ConcatFirstPresent");
    }
}
