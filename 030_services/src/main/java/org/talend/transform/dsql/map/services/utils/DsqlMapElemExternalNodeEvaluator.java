/*
 * Callback used by DsqlMapElemExpressionEvaluator to type subquery nodes and parameterized call
 * nodes, each resolved against the input map context that the evaluator passes in.
 */
package org.talend.transform.dsql.map.services.utils;

import org.talend.maplang.mql.interpreter.expr.MqlParameterizedWithCallNode;
import org.talend.maplang.mql.interpreter.expr.SubQueryELNode;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.context.InputDsqlMapContext;

public interface DsqlMapElemExternalNodeEvaluator {

    public DSQLMapElem evaluate(SubQueryELNode subQueryNode, InputDsqlMapContext inputMapContext);

    public DSQLMapElem evaluate(MqlParameterizedWithCallNode paramWithCallNode, InputDsqlMapContext inputMapContext);
}
