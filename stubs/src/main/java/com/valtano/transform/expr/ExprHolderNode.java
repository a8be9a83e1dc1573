// Stand-in for the host's map model: a node that holds expressions (an element of a map or of a structure)
package com.valtano.transform.expr;

import com.valtano.base.TreePath;

public interface ExprHolderNode {

    ExprNode getExpr(int tree);

    TreePath getTreePathToRoot();
}
