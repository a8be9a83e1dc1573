// Stand-in for the host's map model: an expression function: concatenation, with an optional join string
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class ConcatNode extends FuncNodeImpl {

    private String _joinString;

    public ConcatNode() {
        super("Concat");
    }

    public String getJoinString() {
        return _joinString;
    }

    public ConcatNode setJoinString(String joinString) {
        _joinString = joinString;
        return this;
    }
}
