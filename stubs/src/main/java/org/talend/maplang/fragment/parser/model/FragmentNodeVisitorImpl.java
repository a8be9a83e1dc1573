// Stand-in for the DSQL language library (not served): walks a whole fragment syntax tree and hands every expression to visitElNode.
package org.talend.maplang.fragment.parser.model;

import org.talend.maplang.mql.parser.MqlNodeVisitorImpl;
import org.talend.maplang.mql.parser.model.AbstractVariableNode;
import org.talend.maplang.mql.parser.model.OrderByNode;

public class FragmentNodeVisitorImpl extends MqlNodeVisitorImpl implements FragmentNodeVisitor {

	public FragmentNodeVisitorImpl(boolean visitSubQueries) {
		super(visitSubQueries);
	}

	@Override
	public void visitFragmentNode(FragmentNode fragmentNode) {
		for (AbstractVariableNode variableNode : fragmentNode.getVariableNodes()) {
			variableNode.accept(this);
		}
		switch (fragmentNode.getType()) {
		case FULL_QUERY:
			fragmentNode.getQueryNode().accept(this);
			break;
		case PARTIAL_QUERY:
			visitPartialQueryNode(fragmentNode.getPartialQueryNode());
			break;
		case CONDITIONAL_PARTIAL_QUERY:
			visitConditionalPartialQuery(fragmentNode.getConditionalPartialQueryNode());
			break;
		case FULL_EXPRESSION:
			visitConditionalAssignHolder(fragmentNode.getFragmentExpressionNode());
			break;
		case PARTIAL_CONDITIONAL_EXPRESSION:
			visitConditionalAssignContentNode(fragmentNode.getConditionalContentNode());
			break;
		default:
			break;
		}
	}

	@Override
	public void visitPartialQueryNode(PartialQueryNode partialQueryNode) {
		visitAbstractQueryNode(partialQueryNode);
		if (partialQueryNode.hasFromNode()) {
			partialQueryNode.getFromNode().accept(this);
		}
		for (OrderByNode orderBy : partialQueryNode.getOrderByNodes()) {
			orderBy.accept(this);
		}
		if (partialQueryNode.hasLimitNode()) {
			partialQueryNode.getLimitNode().accept(this);
		}
		if (partialQueryNode.hasOffsetNode()) {
			partialQueryNode.getOffsetNode().accept(this);
		}
	}

	/** The condition, then the partial query. */
	public void visitConditionalPartialQuery(ConditionalPartialQueryNode node) {
		if (node.hasConditionNode()) {
			visitElNode(node.getConditionNode());
		}
		visitPartialQueryNode(node);
	}

	@Override
	public void visitParamExprContentNode(ParameterizedWithContentNode paramExprContentNode) {
		visitConditionalAssignHolder(paramExprContentNode);
	}
}
