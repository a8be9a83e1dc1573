package org.talend.transform.map.dsqlgen;

import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.func.functions.AgConcatNode;
import com.valtano.transform.func.functions.AgNumericNode;

/**
 * Implementations render aggregate function nodes as SQL text, given the whole function expression
 * tree and the specific node.
 */
public interface DSQLAgResolver {

    /*
     * Convert Map.Ag.Concat to corresponding SQL syntax
     */
    String agConcatToString(final ExprNode funcExpressionTree, final AgConcatNode agConcatNode);

    /*
     * Convert Map.Ag.Numeric to corresponding SQL syntax
     */
    String AgNumericToString(final ExprNode funcExpressionTree, final AgNumericNode AgNumericNode);
}
