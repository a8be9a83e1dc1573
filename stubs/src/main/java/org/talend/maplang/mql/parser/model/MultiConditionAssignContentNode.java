// Stand-in for the DSQL language library (not served): IF (c1) content ELSEIF (c2) content ELSE content, as the content of an assignment (nested ones are written
// between curly brackets: { IF (c) a ELSE b }).
package org.talend.maplang.mql.parser.model;

import java.util.List;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class MultiConditionAssignContentNode extends AbstractConditionalAssignHolder {

	/** The holder whose content this node shows, or null for a node of its own. */
	private final AbstractConditionalAssignHolder source;

	public MultiConditionAssignContentNode() {
		this.source = null;
	}

	MultiConditionAssignContentNode(AbstractConditionalAssignHolder source) {
		this.source = source;
	}

	@Override
	public AssignContentNode getAssignContentNode() {
		return source != null ? source.getAssignContentNode() : super.getAssignContentNode();
	}

	@Override
	public void setAssignContentNode(AssignContentNode assignContentNode) {
		if (source != null) {
			source.setAssignContentNode(assignContentNode);
		} else {
			super.setAssignContentNode(assignContentNode);
		}
	}

	@Override
	public boolean hasAssignContentNode() {
		return getAssignContentNode() != null;
	}

	@Override
	public List<ConditionalAssignContentNode> getConditionalAssignContentNodes() {
		return source != null ? source.getConditionalAssignContentNodes() : super.getConditionalAssignContentNodes();
	}

	@Override
	public void addConditionalAssignContentNode(ConditionalAssignContentNode node) {
		getConditionalAssignContentNodes().add(node);
	}

	@Override
	public boolean hasConditionalAssignContentNodes() {
		return !getConditionalAssignContentNodes().isEmpty();
	}

	@Override
	public Range getRange() {
		if (source != null) {
			return source.getContentRange();
		}
		return super.getRange() != null ? super.getRange() : getContentRange();
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitMultiConditionAssignContentNode(this);
	}
}
