// Stand-in for the host's map model: a function of an expression, named as in the host's function list (for example "AgSum"), its parent being its expression
package com.valtano.transform.func;

import com.valtano.base.BaseNode;
import com.valtano.transform.expr.ExprNode;

public class FuncNodeImpl extends BaseNode implements FuncNode {

    public FuncNodeImpl(String name) {
        super(name);
    }

    public void setExprNode(ExprNode exprNode) {
        setParentBaseNode(exprNode);
    }
}
