// Stand-in for the DSQL language library (not served): [INNER] JOIN / LEFT OUTER JOIN source [AS alias] [INDEX $i] ON condition.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class JoinNode extends IterationNode {

	private boolean leftOuter;
	private JoinConditionNode joinConditionNode;

	public boolean isLeftOuter() {
		return leftOuter;
	}

	public void setLeftOuter(boolean leftOuter) {
		this.leftOuter = leftOuter;
	}

	public JoinConditionNode getJoinConditionNode() {
		return joinConditionNode;
	}

	public void setJoinConditionNode(JoinConditionNode joinConditionNode) {
		this.joinConditionNode = joinConditionNode;
	}


	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitJoinNode(this);
	}
}
