// Stand-in for the host's EDI representation: the EDI representation of a structure (EDIFACT or X12)
package com.valtano.transform.rep.edi;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.struct.RepNode;

public class EdiRepNode extends RepNode {

    public static final int EDIFACT = 1;

    public static final int X12 = 2;

    private int _ediType = EDIFACT;

    public EdiRepNode(BaseTypeNode type) {
        super(type);
    }

    public int getEdiType() {
        return _ediType;
    }

    public void setEdiType(int ediType) {
        _ediType = ediType;
    }
}
