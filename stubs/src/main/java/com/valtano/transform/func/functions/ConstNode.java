// Stand-in for the host's map model: an expression function: a constant of a data type (see Types)
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class ConstNode extends FuncNodeImpl {

    private String _value;

    private int _dataType;

    private boolean _null;

    public ConstNode() {
        super("Const");
    }

    public String getValue() {
        return _value;
    }

    public ConstNode setValue(String value) {
        _value = value;
        return this;
    }

    public int getDataType() {
        return _dataType;
    }

    public ConstNode setDataType(int dataType) {
        _dataType = dataType;
        return this;
    }

    public boolean isNull() {
        return _null;
    }

    public ConstNode setNull(boolean value) {
        _null = value;
        return this;
    }
}
