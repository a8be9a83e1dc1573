// Stand-in for the host's map model: an expression that refers to an element of a structure
package com.valtano.transform.expr;

import com.valtano.base.BaseNode;

public class ExprElemRefNode extends ExprNode {

    private final BaseNode _referencedNode;

    public ExprElemRefNode(BaseNode referencedNode) {
        _referencedNode = referencedNode;
        setName(referencedNode.getName());
    }

    public BaseNode getReferencedNode() {
        return _referencedNode;
    }
}
