// Stand-in for the host's delimited representation: the flat (delimited or positional) representation of a structure
package com.valtano.transform.rep.delimited;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.struct.RepNode;

public class DelimitedRepNode extends RepNode {

    private boolean _positional;

    private String _newLine = "\n";

    private int _physicalEncoding;

    public DelimitedRepNode(BaseTypeNode type) {
        super(type);
    }

    public boolean isPositional() {
        return _positional;
    }

    public void setPositional(boolean positional) {
        _positional = positional;
    }

    public String getNewLine() {
        return _newLine;
    }

    public void setNewLine(String newLine) {
        _newLine = newLine;
    }

    /**
     * 1 when the lengths of the fields count bytes (the physical encoding), 0 when they count
     * characters.
     */
    public int getPhysicalEncoding() {
        return _physicalEncoding;
    }

    public void setPhysicalEncoding(int physicalEncoding) {
        _physicalEncoding = physicalEncoding;
    }
}
