// Stand-in for the host's map model: an expression function: a sort key of a loop
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class IterSortKeyNode extends FuncNodeImpl {

    private boolean _ascending;

    public IterSortKeyNode() {
        super("IterSortKey");
    }

    public boolean isAscending() {
        return _ascending;
    }

    public IterSortKeyNode setAscending(boolean ascending) {
        _ascending = ascending;
        return this;
    }
}
