// Stand-in for the DSQL language library (not served): prints a fragment syntax tree back to DSQL text.
package org.talend.maplang.fragment.parser.model;

import org.talend.maplang.mql.parser.MqlConstants;
import org.talend.maplang.mql.parser.model.AbstractVariableNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.MqlScriptExporter;

public class FragmentPrinter extends MqlScriptExporter {

	public FragmentPrinter() {
		super();
	}

	public FragmentPrinter(boolean pretty) {
		super(pretty);
	}

	public FragmentPrinter(boolean pretty, String tab) {
		super(pretty, tab);
	}

	public FragmentPrinter(boolean pretty, String tab, boolean readableExpressions) {
		super(pretty, tab, readableExpressions);
	}

	public String exportAsString(FragmentNode fragmentNode) {
		StringBuilder buf = new StringBuilder();
		for (AbstractVariableNode variable : fragmentNode.getVariableNodes()) {
			toString(buf, variable, 0);
			newLine(buf);
		}
		switch (fragmentNode.getType()) {
		case FULL_QUERY:
			toString(buf, fragmentNode.getQueryNode());
			break;
		case PARTIAL_QUERY:
			toString(buf, fragmentNode.getPartialQueryNode(), 0);
			break;
		case CONDITIONAL_PARTIAL_QUERY:
			ConditionalPartialQueryNode conditional = fragmentNode.getConditionalPartialQueryNode();
			conditionToString(buf, conditional.getConditionNode() != null, conditional);
			space(buf);
			toString(buf, conditional, 0);
			break;
		case FULL_EXPRESSION:
			toString(buf, (ConditionalAssignHolder) fragmentNode.getFragmentExpressionNode(), 0);
			break;
		case PARTIAL_CONDITIONAL_EXPRESSION:
			ConditionalAssignContentNode branch = fragmentNode.getConditionalContentNode();
			toString(buf, branch, 0);
			break;
		default:
			break;
		}
		return buf.toString().trim();
	}

	public String exportAsString(ParameterizedWithContentNode contentNode) {
		StringBuilder buf = new StringBuilder();
		toString(buf, contentNode, 0);
		return buf.toString();
	}

	protected void toString(StringBuilder buf, ParameterizedWithContentNode contentNode, int indentation) {
		toString(buf, (ConditionalAssignHolder) contentNode, indentation);
	}

	private void conditionToString(StringBuilder buf, boolean withCondition, ConditionalPartialQueryNode node) {
		if (withCondition) {
			appendToken(buf, MqlConstants.IF + " (");
			toString(buf, node.getConditionNode());
			appendToken(buf, ")");
		} else {
			appendToken(buf, MqlConstants.ELSE);
		}
	}

	protected void toString(StringBuilder buf, PartialQueryNode node, int indentation) {
		declarationsToString(buf, node, indentation);
		if (node.hasFromNode()) {
			toString(buf, node.getFromNode(), indentation);
		}
		orderLimitOffsetToString(buf, node.getOrderByNodes(), node.getLimitNode(), node.getOffsetNode(), indentation);
	}
}
