// Stand-in for the host's map model: an expression function: a property of an element
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class GetElemPropNode extends FuncNodeImpl {

    private String _propertyAsConstant;

    public GetElemPropNode() {
        super("GetElemProp");
    }

    public String getPropertyAsConstant() {
        return _propertyAsConstant;
    }

    public GetElemPropNode setPropertyAsConstant(String propertyAsConstant) {
        _propertyAsConstant = propertyAsConstant;
        return this;
    }
}
