// Stand-in for the host's map model: an expression function: whether a string contains a value
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class ContainsNode extends FuncNodeImpl {

    private String _contained;

    public ContainsNode() {
        super("Contains");
    }

    public String getContained() {
        return _contained;
    }

    public ContainsNode setContained(String contained) {
        _contained = contained;
        return this;
    }
}
