// Stand-in for the host's map model: gives the DSQL path of a structure element referred to by an expression
package com.valtano.transform.expr;

import com.valtano.transform.struct.ElemNode;

public interface OperandHPathProvider {

    String toHPath(ElemNode elemNode);
}
