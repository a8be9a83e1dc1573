// Stand-in for the host's map model: an expression function: a string function named NormalizeSpace, StringLength, IsNull, IsPresent, Left, Right, Substring, FormatNumber, SubstringAfter, SubstringBefore or MakeDateTime
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class XPathNode extends FuncNodeImpl {

    private int _start;

    private int _length;

    private String _pattern;

    private String _afterValue;

    private String _beforeValue;

    public XPathNode(String name) {
        super(name);
    }

    public int getStart() {
        return _start;
    }

    public XPathNode setStart(int start) {
        _start = start;
        return this;
    }

    public int getLength() {
        return _length;
    }

    public XPathNode setLength(int length) {
        _length = length;
        return this;
    }

    public String getPattern() {
        return _pattern;
    }

    public XPathNode setPattern(String pattern) {
        _pattern = pattern;
        return this;
    }

    public String getAfterValue() {
        return _afterValue;
    }

    public XPathNode setAfterValue(String afterValue) {
        _afterValue = afterValue;
        return this;
    }

    public String getBeforeValue() {
        return _beforeValue;
    }

    public XPathNode setBeforeValue(String beforeValue) {
        _beforeValue = beforeValue;
        return this;
    }
}
