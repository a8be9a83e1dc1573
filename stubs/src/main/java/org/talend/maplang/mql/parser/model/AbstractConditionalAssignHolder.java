// Stand-in for the DSQL language library (not served): the base of the nodes holding an assignment content with optional IF/ELSEIF/ELSE branches.
package org.talend.maplang.mql.parser.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.parser.Range;

public abstract class AbstractConditionalAssignHolder extends AbstractMqlNode implements ConditionalAssignHolder {

	private AssignContentNode assignContentNode;
	private final List<ConditionalAssignContentNode> conditionalAssignContentNodes = new ArrayList<>();
	private MultiConditionAssignContentNode multiView;

	@Override
	public AssignContentNode getAssignContentNode() {
		return assignContentNode;
	}

	public void setAssignContentNode(AssignContentNode assignContentNode) {
		this.assignContentNode = assignContentNode;
	}

	@Override
	public boolean hasAssignContentNode() {
		return assignContentNode != null;
	}

	@Override
	public List<ConditionalAssignContentNode> getConditionalAssignContentNodes() {
		return conditionalAssignContentNodes;
	}

	public void addConditionalAssignContentNode(ConditionalAssignContentNode node) {
		conditionalAssignContentNodes.add(node);
	}

	@Override
	public boolean hasConditionalAssignContentNodes() {
		return !conditionalAssignContentNodes.isEmpty();
	}

	/** A node that shares this holder's content (the holder itself for a multi-condition node). */
	@Override
	public MultiConditionAssignContentNode getMultiConditionAssignContentNode() {
		if (this instanceof MultiConditionAssignContentNode) {
			return (MultiConditionAssignContentNode) this;
		}
		if (multiView == null) {
			multiView = new MultiConditionAssignContentNode(this);
		}
		return multiView;
	}

	/** The range of the content alone: the branches and the ELSE content. */
	public Range getContentRange() {
		Range range = null;
		for (ConditionalAssignContentNode node : conditionalAssignContentNodes) {
			range = Range.merge(range, node.getRange());
		}
		return assignContentNode == null ? range : Range.merge(range, assignContentNode.getRange());
	}
}
