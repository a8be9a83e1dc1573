/*
 * Wraps the value generated for an output element as either a plain expression or a subquery. Each
 * constructor sets one and leaves the other null, so callers tell the kinds apart by which getter
 * returns non-null.
 */
package org.talend.transform.map.dsqlgen;

import org.talend.maplang.mql.parser.model.ExpressionNode;
import org.talend.maplang.mql.parser.model.QueryNode;

public class DSQLValueHolder {

    private final ExpressionNode _expression;
    private final QueryNode _subQuery;

    public DSQLValueHolder(ExpressionNode expression) {
        _expression = expression;
        _subQuery = null;
    }

    public DSQLValueHolder(QueryNode subQuery) {
        _expression = null;
        _subQuery = subQuery;
    }

    public ExpressionNode getExpression() {
        return _expression;
    }

    public QueryNode getSubQuery() {
        return _subQuery;
    }

    @Override
    public String toString() {
        // Prints the subquery when no expression is set, otherwise the expression.
        return _expression == null ? _subQuery.toString() : _expression.toString(); 
    }
}
