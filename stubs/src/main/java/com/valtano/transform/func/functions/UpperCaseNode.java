// Stand-in for the host's map model: an expression function: upper case
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class UpperCaseNode extends FuncNodeImpl {

    public UpperCaseNode() {
        super("UpperCase");
    }
}
