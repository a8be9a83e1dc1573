// Stand-in for the host's map model: an expression function: whether a string matches a regular expression
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class MatchesNode extends FuncNodeImpl {

    private String _regex;

    private boolean _caseSensitive;

    private boolean _firstOccurrence;

    private boolean _ignoreWhiteSpace;

    public MatchesNode() {
        super("Matches");
    }

    public String getRegex() {
        return _regex;
    }

    public MatchesNode setRegex(String regex) {
        _regex = regex;
        return this;
    }

    public boolean isCaseSensitive() {
        return _caseSensitive;
    }

    public MatchesNode setCaseSensitive(boolean caseSensitive) {
        _caseSensitive = caseSensitive;
        return this;
    }

    public boolean isFirstOccurrence() {
        return _firstOccurrence;
    }

    public MatchesNode setFirstOccurrence(boolean firstOccurrence) {
        _firstOccurrence = firstOccurrence;
        return this;
    }

    public boolean isIgnoreWhiteSpace() {
        return _ignoreWhiteSpace;
    }

    public MatchesNode setIgnoreWhiteSpace(boolean ignoreWhiteSpace) {
        _ignoreWhiteSpace = ignoreWhiteSpace;
        return this;
    }
}
