// Stand-in for the host's map model: an expression function: a condition and a value of a choice
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class ChoiceValueNode extends FuncNodeImpl {

    private boolean _default;

    public ChoiceValueNode() {
        super("ChoiceValue");
    }

    public boolean isDefault() {
        return _default;
    }

    public ChoiceValueNode setDefault(boolean value) {
        _default = value;
        return this;
    }
}
