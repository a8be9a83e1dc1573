// Stand-in for the host's map model: an expression function: whether its arguments have a value
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class HasValueNode extends FuncNodeImpl {

    private String _joinString;

    public HasValueNode() {
        super("HasValue");
    }

    public String getJoinString() {
        return _joinString;
    }

    public HasValueNode setJoinString(String joinString) {
        _joinString = joinString;
        return this;
    }
}
