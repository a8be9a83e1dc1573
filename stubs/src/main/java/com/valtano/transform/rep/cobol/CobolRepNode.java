// Stand-in for the host's COBOL representation: the COBOL representation of a structure
package com.valtano.transform.rep.cobol;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.struct.RepNode;

public class CobolRepNode extends RepNode {

    private boolean _inputVariableBlockedFormat;

    public CobolRepNode(BaseTypeNode type) {
        super(type);
    }

    /**
     * Whether the input records are variable blocked (each record led by its length).
     */
    public boolean getInputVariableBlockedFormat() {
        return _inputVariableBlockedFormat;
    }

    public void setInputVariableBlockedFormat(boolean inputVariableBlockedFormat) {
        _inputVariableBlockedFormat = inputVariableBlockedFormat;
    }
}
