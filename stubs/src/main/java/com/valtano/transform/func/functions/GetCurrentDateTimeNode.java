// Stand-in for the host's map model: an expression function: the current date/time
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class GetCurrentDateTimeNode extends FuncNodeImpl {

    public GetCurrentDateTimeNode() {
        super("GetCurrentDateTime");
    }
}
