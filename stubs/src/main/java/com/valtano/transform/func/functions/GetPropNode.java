// Stand-in for the host's map model: an expression function: the value of a property
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class GetPropNode extends FuncNodeImpl {

    private String _property;

    public GetPropNode() {
        super("GetProp");
    }

    public String getProperty() {
        return _property;
    }

    public GetPropNode setProperty(String property) {
        _property = property;
        return this;
    }
}
