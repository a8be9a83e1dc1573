// Stand-in for the host's map model: an expression, a function (getFunc) applied to its children (arguments)
package com.valtano.transform.expr;

import com.valtano.base.BaseNode;
import com.valtano.transform.func.FuncNode;
import com.valtano.transform.func.FuncNodeImpl;

/**
 * A top-level expression belongs to a tree of its enclosing element (see RuntimeElemNodeImpl);
 * its argument expressions are its children and share its enclosing element and tree.
 */
public class ExprNode extends BaseNode {

    private FuncNode _func;

    private ExprHolderNode _enclosingNode;

    private int _tree;

    public ExprNode() {
    }

    public ExprNode(FuncNode func, BaseNode... args) {
        setFunc(func);
        for (BaseNode arg : args) {
            addChild(arg);
        }
    }

    public FuncNode getFunc() {
        return _func;
    }

    public void setFunc(FuncNode func) {
        _func = func;
        if (func instanceof FuncNodeImpl) {
            ((FuncNodeImpl) func).setExprNode(this);
        }
    }

    @Override
    public String getName() {
        return super.getName() != null || _func == null ? super.getName() : _func.getName();
    }

    public ExprNode getTopExpr() {
        ExprNode top = this;
        while (top.getParentBaseNode() instanceof ExprNode) {
            top = (ExprNode) top.getParentBaseNode();
        }
        return top;
    }

    public ExprHolderNode getEnclosingNode() {
        return getTopExpr()._enclosingNode;
    }

    public int getEnclosingNodeTree() {
        return getTopExpr()._tree;
    }

    public void setEnclosingNode(ExprHolderNode enclosingNode, int tree) {
        _enclosingNode = enclosingNode;
        _tree = tree;
    }

    /**
     * The number of arguments given to the function (of this expression's function when null).
     */
    public int getArgCount(FuncNode func) {
        return getChildCount();
    }

    @Override
    public String toString() {
        return getName() + "@" + getEnclosingNode();
    }
}
