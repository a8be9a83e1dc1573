// Stand-in for the host's map model: an expression function: adds to a date/time; what: 1 years, 2 months, 3 weeks, 4 days, 5 hours, 6 minutes, 7 seconds, 8 milliseconds
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class AddToDateTimeNode extends FuncNodeImpl {

    private int _what;

    public AddToDateTimeNode() {
        super("AddToDateTime");
    }

    public int getWhat() {
        return _what;
    }

    public AddToDateTimeNode setWhat(int what) {
        _what = what;
        return this;
    }
}
