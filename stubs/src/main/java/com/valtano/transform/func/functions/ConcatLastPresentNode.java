// Stand-in for the host's map model: an expression function: the last present value
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class ConcatLastPresentNode extends FuncNodeImpl {

    public ConcatLastPresentNode() {
        super("ConcatLastPresent");
    }
}
