// Stand-in for the host's map model: an expression function: replaces the matches of a pattern
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class ReplaceNode extends FuncNodeImpl {

    private String _pattern;

    private String _replacementString;

    private boolean _firstOccurrence;

    public ReplaceNode() {
        super("Replace");
    }

    public String getPattern() {
        return _pattern;
    }

    public ReplaceNode setPattern(String pattern) {
        _pattern = pattern;
        return this;
    }

    public String getReplacementString() {
        return _replacementString;
    }

    public ReplaceNode setReplacementString(String replacementString) {
        _replacementString = replacementString;
        return this;
    }

    public boolean isFirstOccurrence() {
        return _firstOccurrence;
    }

    public ReplaceNode setFirstOccurrence(boolean firstOccurrence) {
        _firstOccurrence = firstOccurrence;
        return this;
    }
}
