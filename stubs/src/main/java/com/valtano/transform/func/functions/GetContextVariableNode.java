// Stand-in for the host's map model: an expression function: the value of a context variable
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class GetContextVariableNode extends FuncNodeImpl {

    private String _contextVariableName;

    public GetContextVariableNode() {
        super("GetContextVariable");
    }

    public String getContextVariableName() {
        return _contextVariableName;
    }

    public GetContextVariableNode setContextVariableName(String contextVariableName) {
        _contextVariableName = contextVariableName;
        return this;
    }
}
