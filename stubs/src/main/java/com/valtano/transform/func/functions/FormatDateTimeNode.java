// Stand-in for the host's map model: an expression function: a date/time formatted by a pattern
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class FormatDateTimeNode extends FuncNodeImpl {

    private String _pattern;

    public FormatDateTimeNode() {
        super("FormatDateTime");
    }

    public String getPattern() {
        return _pattern;
    }

    public FormatDateTimeNode setPattern(String pattern) {
        _pattern = pattern;
        return this;
    }
}
