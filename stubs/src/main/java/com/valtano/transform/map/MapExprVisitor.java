// Stand-in for the host's map model: visits every expression of a map (input tree, then output tree; each element before its children, its trees in order, each expression before its arguments)
package com.valtano.transform.map;

import java.util.function.Consumer;

import com.valtano.base.BaseNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.runtime.RuntimeElemNodeImpl;

public class MapExprVisitor {

    public void visit(MapNode map, Consumer<ExprNode> consumer) {
        visitElem(map.getInputMapElem(), consumer);
        visitElem(map.getOutputMapElem(), consumer);
    }

    private void visitElem(BaseNode elem, Consumer<ExprNode> consumer) {
        if (elem == null) {
            return;
        }
        if (elem instanceof RuntimeElemNodeImpl) {
            for (ExprNode expr : ((RuntimeElemNodeImpl) elem).getExprs().values()) {
                visitExpr(expr, consumer);
            }
        }
        for (BaseNode child : elem.getChildren()) {
            visitElem(child, consumer);
        }
    }

    private void visitExpr(ExprNode expr, Consumer<ExprNode> consumer) {
        consumer.accept(expr);
        for (BaseNode child : expr.getChildren()) {
            if (child instanceof ExprNode) {
                visitExpr((ExprNode) child, consumer);
            }
        }
    }
}
