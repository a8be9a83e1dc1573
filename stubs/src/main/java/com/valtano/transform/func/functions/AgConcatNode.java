// Stand-in for the host's map model: an expression function: concatenation of the values of a loop, with a delimiter
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class AgConcatNode extends FuncNodeImpl {

    private String _delimiter;

    public AgConcatNode() {
        super("AgConcat");
    }

    public String getDelimiter() {
        return _delimiter;
    }

    public AgConcatNode setDelimiter(String delimiter) {
        _delimiter = delimiter;
        return this;
    }
}
