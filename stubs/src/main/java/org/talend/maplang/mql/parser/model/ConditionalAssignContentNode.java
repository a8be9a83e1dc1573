// Stand-in for the DSQL language library (not served): one IF (condition) content branch (or the ELSE branch) of an assignment.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class ConditionalAssignContentNode extends AssignContentNode implements WithCondition {

	private ELNode conditionNode;
	private Range conditionRange;
	private ConditionType conditionType = ConditionType.IF;
	private Range assignContentRange;

	@Override
	public ELNode getConditionNode() {
		return conditionNode;
	}

	public void setConditionNode(ELNode conditionNode, Range conditionRange) {
		this.conditionNode = conditionNode;
		this.conditionRange = conditionRange;
		this.conditionType = conditionNode == null && conditionRange != null ? ConditionType.ELSE : ConditionType.IF;
	}

	public boolean hasConditionNode() {
		return conditionNode != null;
	}

	@Override
	public Range getConditionRange() {
		return conditionRange;
	}

	@Override
	public ConditionType getConditionType() {
		return conditionType;
	}

	public void setConditionType(ConditionType conditionType) {
		this.conditionType = conditionType;
	}

	/** The range of the content after the condition, null when the branch has none yet. */
	public Range getAssignContentRange() {
		return assignContentRange;
	}

	public void setAssignContentRange(Range assignContentRange) {
		this.assignContentRange = assignContentRange;
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitConditionalAssignContentNode(this);
	}
}
