// Stand-in for the host's core editor services: the DSQL text of an expression of the host's map model, given by a plug-in
package com.valtano.transform;

import com.valtano.transform.expr.ExprNode;

public interface DSQLExpressionGeneratorProvider {

    String exportAsExpression(ExprNode exprNode);
}
