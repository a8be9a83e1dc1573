/*
 * Public entry points that turn each parsed node kind into a standalone string. Every print
 * overload starts a fresh StringBuilder, calls the inherited toString for that node type at
 * indentation zero and returns the text, so calls share no buffer and can come in any order.
 * printCondition differs by writing only the condition of a conditional assignment.
 */
package org.talend.transform.dsql.map.services.fragments.virtual;

import org.talend.maplang.fragment.parser.model.PartialQueryNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.QueryNode;

public class ExtendedFragmentPrinter extends AbstractVirtualFragmentPrinter {

	public ExtendedFragmentPrinter() {
		super();
	}

	public ExtendedFragmentPrinter(boolean pretty, String tab, boolean readableExpressions) {
		super(pretty, tab, readableExpressions);
	}

	public ExtendedFragmentPrinter(boolean pretty, String tab) {
		super(pretty, tab);
	}

	public ExtendedFragmentPrinter(boolean pretty) {
		super(pretty);
	}

	/**
	 * Overloads are chosen by static type, so a conditional assignment held as a plain
	 * AssignContentNode must be cast to reach its own overload, as DsqlModelObject does.
	 */
	public String print(AssignContentNode assignContentNode) {
		StringBuilder buf = new StringBuilder();
		toString(buf, assignContentNode, 0);
		return buf.toString();
	}

	public String print(ConditionalAssignContentNode conditionalAssignContentNode) {
		StringBuilder buf = new StringBuilder();
		toString(buf, conditionalAssignContentNode, 0);
		return buf.toString();
	}

	public String print(MultiConditionAssignContentNode multiConditionAssignContentNode) {
		StringBuilder buf = new StringBuilder();
		toString(buf, multiConditionAssignContentNode, 0);
		return buf.toString();
	}

	public String print(QueryNode queryNode) {
		StringBuilder buf = new StringBuilder();
		toString(buf, queryNode, 0);
		return buf.toString();
	}

	public String print(PartialQueryNode partialQueryNode) {
		StringBuilder buf = new StringBuilder();
		toString(buf, partialQueryNode, 0);
		return buf.toString();
	}

	/**
	 * The assigned value is left out: the result is IF ( followed by the printed condition and a
	 * closing parenthesis.
	 */
	public String printCondition(ConditionalAssignContentNode conditionalAssignContentNode) {
		StringBuilder buf = new StringBuilder();
		buf.append("IF (");
		toString(buf, conditionalAssignContentNode.getConditionNode());
		buf.append(")");
		return buf.toString();
	}
}
