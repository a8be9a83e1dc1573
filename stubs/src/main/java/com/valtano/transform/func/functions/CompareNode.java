// Stand-in for the host's map model: an expression function: comparison: 1 ==, 2 !=, 3 >, 4 >=, 5 <, 6 <=
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class CompareNode extends FuncNodeImpl {

    private int _comparison;

    public CompareNode() {
        super("Compare");
    }

    public int getComparison() {
        return _comparison;
    }

    public CompareNode setComparison(int comparison) {
        _comparison = comparison;
        return this;
    }
}
