// Stand-in for the DSQL language library (not served): a block { field = content, LET $v = expr, ... } that builds a record.
package org.talend.maplang.mql.parser.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class BlockNode extends AbstractMqlNode {

	private final List<AbstractMqlNode> mqlNodes = new ArrayList<>();

	/** The entries in their order: AssignNode, LetNode, SetNode and WithNode. */
	public List<AbstractMqlNode> getMqlNodes() {
		return mqlNodes;
	}

	public void addMqlNode(AbstractMqlNode node) {
		mqlNodes.add(node);
	}

	public void addAssignNode(AssignNode assignNode) {
		mqlNodes.add(assignNode);
	}

	public boolean hasMqlNodes() {
		return !mqlNodes.isEmpty();
	}

	public List<AssignNode> getAssignNodes() {
		List<AssignNode> nodes = new ArrayList<>();
		for (AbstractMqlNode node : mqlNodes) {
			if (node instanceof AssignNode) {
				nodes.add((AssignNode) node);
			}
		}
		return nodes;
	}

	public List<AbstractMqlNode> getVarNodes() {
		List<AbstractMqlNode> nodes = new ArrayList<>();
		for (AbstractMqlNode node : mqlNodes) {
			if (!(node instanceof AssignNode)) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitBlockNode(this);
	}
}
