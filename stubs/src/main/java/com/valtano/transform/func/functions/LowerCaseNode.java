// Stand-in for the host's map model: an expression function: lower case
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class LowerCaseNode extends FuncNodeImpl {

    public LowerCaseNode() {
        super("LowerCase");
    }
}
