// Stand-in for the host's map model: an expression function: a part of a date/time, what from 1 (date) to 13
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class ExtractFromDateTimeNode extends FuncNodeImpl {

    private int _what;

    public ExtractFromDateTimeNode() {
        super("ExtractFromDateTime");
    }

    public int getWhat() {
        return _what;
    }

    public ExtractFromDateTimeNode setWhat(int what) {
        _what = what;
        return this;
    }
}
