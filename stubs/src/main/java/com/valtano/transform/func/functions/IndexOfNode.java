// Stand-in for the host's map model: an expression function: the index of a value in a string
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class IndexOfNode extends FuncNodeImpl {

    private String _value;

    public IndexOfNode() {
        super("IndexOf");
    }

    public String getValue() {
        return _value;
    }

    public IndexOfNode setValue(String value) {
        _value = value;
        return this;
    }
}
