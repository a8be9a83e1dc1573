// Stand-in for the DSQL language library (not served): a query without SELECT (the fragment of an output element whose children give the content): declarations,
// FROM ..., ORDER BY, LIMIT, OFFSET.
package org.talend.maplang.fragment.parser.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.mql.parser.MqlNodeVisitor;
import org.talend.maplang.mql.parser.model.AbstractQueryNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.LimitNode;
import org.talend.maplang.mql.parser.model.OffsetNode;
import org.talend.maplang.mql.parser.model.OrderByNode;

public class PartialQueryNode extends AbstractQueryNode {

	private FromNode fromNode;
	private final List<OrderByNode> orderByNodes = new ArrayList<>();
	private LimitNode limitNode;
	private OffsetNode offsetNode;

	public FromNode getFromNode() {
		return fromNode;
	}

	public void setFromNode(FromNode fromNode) {
		this.fromNode = fromNode;
	}

	public boolean hasFromNode() {
		return fromNode != null;
	}

	public List<OrderByNode> getOrderByNodes() {
		return orderByNodes;
	}

	public void addOrderByNode(OrderByNode orderByNode) {
		orderByNodes.add(orderByNode);
	}

	public boolean hasOrderByNode() {
		return !orderByNodes.isEmpty();
	}

	public LimitNode getLimitNode() {
		return limitNode;
	}

	public void setLimitNode(LimitNode limitNode) {
		this.limitNode = limitNode;
	}

	public boolean hasLimitNode() {
		return limitNode != null;
	}

	public OffsetNode getOffsetNode() {
		return offsetNode;
	}

	public void setOffsetNode(OffsetNode offsetNode) {
		this.offsetNode = offsetNode;
	}

	public boolean hasOffsetNode() {
		return offsetNode != null;
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		if (visitor instanceof FragmentNodeVisitor) {
			((FragmentNodeVisitor) visitor).visitPartialQueryNode(this);
		}
	}
}
