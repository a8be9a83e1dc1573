// Stand-in for the host's map model: an expression function: the value of a variable
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class GetVariableNode extends FuncNodeImpl {

    private String _variableName;

    public GetVariableNode() {
        super("GetVariable");
    }

    public String getVariableName() {
        return _variableName;
    }

    public GetVariableNode setVariableName(String variableName) {
        _variableName = variableName;
        return this;
    }
}
