// Stand-in for the host's map model: an expression function: a date/time parsed by a pattern
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class ParseDateTimeNode extends FuncNodeImpl {

    private String _pattern;

    public ParseDateTimeNode() {
        super("ParseDateTime");
    }

    public String getPattern() {
        return _pattern;
    }

    public ParseDateTimeNode setPattern(String pattern) {
        _pattern = pattern;
        return this;
    }
}
