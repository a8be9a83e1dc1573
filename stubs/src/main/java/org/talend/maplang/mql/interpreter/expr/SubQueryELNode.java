// Stand-in for the DSQL language library (not served): the sub-query inside an expression that the query parser makes.
package org.talend.maplang.mql.interpreter.expr;

import org.talend.maplang.mql.parser.model.BaseQueryELNode;

public class SubQueryELNode extends BaseQueryELNode {
}
