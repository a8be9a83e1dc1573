// Stand-in for the host's map model: an expression function: a string right aligned on a length
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class RightAlignNode extends FuncNodeImpl {

    private int _maxLength;

    public RightAlignNode() {
        super("RightAlign");
    }

    public int getMaxLength() {
        return _maxLength;
    }

    public RightAlignNode setMaxLength(int maxLength) {
        _maxLength = maxLength;
        return this;
    }
}
