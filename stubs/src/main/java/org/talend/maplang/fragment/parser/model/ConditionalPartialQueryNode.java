// Stand-in for the DSQL language library (not served): IF (condition) FROM ... (or ELSE FROM ...): a partial query of one alternative of a choice.
package org.talend.maplang.fragment.parser.model;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.parser.MqlNodeVisitor;
import org.talend.maplang.mql.parser.model.ConditionType;
import org.talend.maplang.mql.parser.model.WithCondition;

public class ConditionalPartialQueryNode extends PartialQueryNode implements WithCondition {

	private ELNode conditionNode;
	private Range conditionRange;
	private ConditionType conditionType = ConditionType.IF;
	private Range partialQueryRange;

	@Override
	public ELNode getConditionNode() {
		return conditionNode;
	}

	public boolean hasConditionNode() {
		return conditionNode != null;
	}

	public void setCondition(ELNode conditionNode, ConditionType conditionType, Range conditionRange) {
		this.conditionNode = conditionNode;
		this.conditionType = conditionType;
		this.conditionRange = conditionRange;
	}

	@Override
	public Range getConditionRange() {
		return conditionRange;
	}

	@Override
	public ConditionType getConditionType() {
		return conditionType;
	}

	/** The range of the partial query after the condition. */
	public Range getPartialQueryRange() {
		return partialQueryRange;
	}

	public void setPartialQueryRange(Range partialQueryRange) {
		this.partialQueryRange = partialQueryRange;
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		if (visitor instanceof FragmentNodeVisitor) {
			((FragmentNodeVisitor) visitor).visitConditionalPartialQuery(this);
		}
	}
}
