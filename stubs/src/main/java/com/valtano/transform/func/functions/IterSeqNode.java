// Stand-in for the host's map model: an expression function: a loop over the items of an element, grouped by the child element named by distinct ("a/b") when set
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class IterSeqNode extends FuncNodeImpl {

    private String _distinct;

    public IterSeqNode() {
        super("IterSeq");
    }

    public String getDistinct() {
        return _distinct;
    }

    public IterSeqNode setDistinct(String distinct) {
        _distinct = distinct;
        return this;
    }
}
