// Stand-in for the DSQL language library (not served): FROM source [AS alias] [INDEX $i] [RECURSIVE ON ...] [UNNEST ...] [JOIN ...] [LET ...] [WHERE ...] [GROUP BY ...].
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class FromNode extends NestedIterationNode {

	private GroupByNode groupByNode;
	private JoinNode joinNode;

	public GroupByNode getGroupByNode() {
		return groupByNode;
	}

	public void setGroupByNode(GroupByNode groupByNode) {
		this.groupByNode = groupByNode;
	}

	public boolean hasGroupByNode() {
		return groupByNode != null;
	}

	public JoinNode getJoinNode() {
		return joinNode;
	}

	public void setJoinNode(JoinNode joinNode) {
		this.joinNode = joinNode;
	}

	public boolean hasJoinNode() {
		return joinNode != null;
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitFromNode(this);
	}
}
