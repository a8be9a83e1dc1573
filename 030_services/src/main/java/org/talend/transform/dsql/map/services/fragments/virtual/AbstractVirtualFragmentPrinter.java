/*
 * Adds two helpers to the fragment printer: one writes join clauses and one writes comma-separated
 * iteration sources. Both append into the caller's StringBuilder through the inherited token,
 * space and toString methods, so the text grows in call order.
 */
package org.talend.transform.dsql.map.services.fragments.virtual;

import org.talend.maplang.fragment.parser.model.FragmentPrinter;
import org.talend.maplang.mql.parser.MqlConstants;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.JoinConditionNode;
import org.talend.maplang.mql.parser.model.JoinNode;

public abstract class AbstractVirtualFragmentPrinter extends FragmentPrinter {

	protected AbstractVirtualFragmentPrinter() {
		super();
	}

	protected AbstractVirtualFragmentPrinter(boolean pretty, String tab) {
		super(pretty, tab);
	}

	protected AbstractVirtualFragmentPrinter(boolean pretty) {
		super(pretty);
	}

	protected AbstractVirtualFragmentPrinter(boolean pretty, String tab, boolean readableExpressions) {
		super(pretty, tab, readableExpressions);
	}

	/**
	 * Writes the left outer join keyword when the join is flagged that way, and the inner join
	 * keyword otherwise. Then it writes the source, the optional alias and index variable, ON with
	 * the condition expression, and a line break, and finally any var nodes and the where clause
	 * at the same indentation. The condition node is read without a null check, so every join
	 * given here must carry one.
	 */
	protected void toString(StringBuilder buf, JoinNode joinNode, int indentation) {
		indent(buf, indentation);
		if (joinNode.isLeftOuter())
			appendToken(buf, MqlConstants.LEFT_OUTER_JOIN);
		else
			appendToken(buf, MqlConstants.INNER_JOIN);
		space(buf);
		toString(buf, joinNode.getSourceNode());
		if (joinNode.hasAlias())
			aliasToString(buf, joinNode);
		if (joinNode.hasIndexVariableNode())
			toString(buf, joinNode.getIndexVariableNode());
		JoinConditionNode joinConditionNode = joinNode.getJoinConditionNode();
		space(buf);
		appendToken(buf, MqlConstants.ON);
		space(buf);
		toString(buf, joinConditionNode.getELNode());
		newLine(buf);
		if (joinNode.hasVarNodes())
			varNodesToString(buf, joinNode.getVarNodes(), indentation);
		if (joinNode.hasWhereNode())
			toString(buf, joinNode.getWhereNode(), indentation);
	}

	/**
	 * Recurses along the next links, so a chain a, b, c prints as "a, b, c", with a comma and
	 * space only between items.
	 */
	protected void populateWithIterParam(StringBuilder buf, IterParam iterParam) {
		toString(buf, iterParam.getSourceNode());
		if (iterParam.hasAlias())
			aliasToString(buf, iterParam);
		if (iterParam.hasNext()) {
			comma(buf);
			space(buf);
			populateWithIterParam(buf, iterParam.next());
		}
	}

}
