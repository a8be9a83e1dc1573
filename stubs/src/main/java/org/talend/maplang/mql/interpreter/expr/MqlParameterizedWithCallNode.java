// Stand-in for the DSQL language library (not served): the parameterized expression call that the query parser makes.
package org.talend.maplang.mql.interpreter.expr;

import org.talend.maplang.mql.parser.model.ParameterizedWithCallNode;

public class MqlParameterizedWithCallNode extends ParameterizedWithCallNode {
}
