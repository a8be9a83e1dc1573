// Stand-in for the host's map model: an expression function: a string without its leading and trailing spaces
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class TrimNode extends FuncNodeImpl {

    public TrimNode() {
        super("Trim");
    }
}
