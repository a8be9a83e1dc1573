// Stand-in for the host's map model: an argument slot of a function, holding the expressions given for it
package com.valtano.transform.expr;

import com.valtano.base.BaseNode;

public class ExprFuncArgNode extends ExprNode {

    public ExprFuncArgNode(BaseNode... exprs) {
        for (BaseNode expr : exprs) {
            addChild(expr);
        }
    }
}
