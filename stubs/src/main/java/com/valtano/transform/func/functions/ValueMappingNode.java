// Stand-in for the host's map model: an expression function: maps an input value to an output value
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class ValueMappingNode extends FuncNodeImpl {

    private String _inputValue;

    private String _outputValue;

    public ValueMappingNode() {
        super("ValueMapping");
    }

    public String getInputValue() {
        return _inputValue;
    }

    public ValueMappingNode setInputValue(String inputValue) {
        _inputValue = inputValue;
        return this;
    }

    public String getOutputValue() {
        return _outputValue;
    }

    public ValueMappingNode setOutputValue(String outputValue) {
        _outputValue = outputValue;
        return this;
    }
}
