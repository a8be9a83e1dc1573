// Stand-in for the DSQL language library (not served): one FROM ... SELECT [ENTRY] content [ORDER BY ...] [LIMIT n] [OFFSET n] part of a query.
package org.talend.maplang.mql.parser.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class SelectNode extends AbstractConditionalAssignHolder {

	private FromNode fromNode;
	private List<OrderByNode> orderByNodes = new ArrayList<>();
	private LimitNode limitNode;
	private OffsetNode offsetNode;
	private boolean mapEntry;
	private Range selectRange;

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

	public void setOrderByNodes(List<OrderByNode> orderByNodes) {
		this.orderByNodes = orderByNodes == null ? new ArrayList<>() : orderByNodes;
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

	/** True for SELECT ENTRY: the items are the entries of a map. */
	public boolean isMapEntry() {
		return mapEntry;
	}

	public void setMapEntry(boolean mapEntry) {
		this.mapEntry = mapEntry;
	}

	/** The range of the SELECT [ENTRY] keywords. */
	public Range getSelectRange() {
		return selectRange;
	}

	public void setSelectRange(Range selectRange) {
		this.selectRange = selectRange;
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitSelectNode(this);
	}
}
