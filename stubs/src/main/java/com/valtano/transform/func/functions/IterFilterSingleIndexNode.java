// Stand-in for the host's map model: an expression function: picks the item of a loop at an index, 1 for the first
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class IterFilterSingleIndexNode extends FuncNodeImpl {

    private int _index;

    public IterFilterSingleIndexNode() {
        super("IterFilterSingleIndex");
    }

    public int getIndex() {
        return _index;
    }

    public IterFilterSingleIndexNode setIndex(int index) {
        _index = index;
        return this;
    }
}
