// Stand-in for the host's map model: an expression function: a loop of a fixed count
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class IterFixedNode extends FuncNodeImpl {

    private int _count;

    public IterFixedNode() {
        super("IterFixed");
    }

    public int getCount() {
        return _count;
    }

    public IterFixedNode setCount(int count) {
        _count = count;
        return this;
    }
}
