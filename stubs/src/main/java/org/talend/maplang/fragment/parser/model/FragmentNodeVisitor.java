// Stand-in for the DSQL language library (not served): a visitor of fragment syntax trees.
package org.talend.maplang.fragment.parser.model;

import org.talend.maplang.mql.parser.MqlNodeVisitor;

public interface FragmentNodeVisitor extends MqlNodeVisitor {

	void visitFragmentNode(FragmentNode fragmentNode);

	void visitPartialQueryNode(PartialQueryNode partialQueryNode);

	void visitConditionalPartialQuery(ConditionalPartialQueryNode conditionalPartialQueryNode);

	void visitParamExprContentNode(ParameterizedWithContentNode paramExprContentNode);
}
