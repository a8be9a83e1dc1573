// Stand-in for the host's map model: an expression function: sets a variable to its argument
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class SetVariableNode extends FuncNodeImpl {

    private String _variableName;

    public SetVariableNode() {
        super("SetVariable");
    }

    public String getVariableName() {
        return _variableName;
    }

    public SetVariableNode setVariableName(String variableName) {
        _variableName = variableName;
        return this;
    }
}
