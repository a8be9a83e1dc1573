// Stand-in for the host's map model: an expression function: a number rounded to a scale
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeImpl;

public class RoundNode extends FuncNodeImpl {

    private int _scale;

    private String _roundModeAsString;

    public RoundNode() {
        super("Round");
    }

    public int getScale() {
        return _scale;
    }

    public RoundNode setScale(int scale) {
        _scale = scale;
        return this;
    }

    public String getRoundModeAsString() {
        return _roundModeAsString;
    }

    public RoundNode setRoundModeAsString(String roundModeAsString) {
        _roundModeAsString = roundModeAsString;
        return this;
    }
}
