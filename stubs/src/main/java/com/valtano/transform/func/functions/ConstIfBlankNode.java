// Stand-in for the host's map model: an expression function: its constant when the argument is blank
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class ConstIfBlankNode extends FuncNodeImpl {

    private String _value;

    private int _dataType;

    private boolean _null;

    public ConstIfBlankNode() {
        super("ConstIfBlank");
    }

    public String getValue() {
        return _value;
    }

    public ConstIfBlankNode setValue(String value) {
        _value = value;
        return this;
    }

    public int getDataType() {
        return _dataType;
    }

    public ConstIfBlankNode setDataType(int dataType) {
        _dataType = dataType;
        return this;
    }

    public boolean isNull() {
        return _null;
    }

    public ConstIfBlankNode setNull(boolean value) {
        _null = value;
        return this;
    }
}
