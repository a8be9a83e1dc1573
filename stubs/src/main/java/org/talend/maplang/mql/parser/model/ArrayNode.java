// Stand-in for the DSQL language library (not served): an array [ item, item ] or [ query UNION ALL query ].
package org.talend.maplang.mql.parser.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class ArrayNode extends AbstractMqlNode {

	/** How the items are joined: commas, UNION ALL, or UNION ALL ENTRY (map entries). */
	public enum MergeType {
		NONE, UNION_ALL, UNION_ALL_ENTRY
	}

	private final List<ArrayItemNode> itemNodes = new ArrayList<>();
	private MergeType mergeType = MergeType.NONE;

	public List<ArrayItemNode> getItemNodes() {
		return itemNodes;
	}

	public void addItemNode(ArrayItemNode itemNode) {
		itemNodes.add(itemNode);
	}

	public boolean hasItemNodes() {
		return !itemNodes.isEmpty();
	}

	public MergeType getMergeType() {
		return mergeType;
	}

	public void setMergeType(MergeType mergeType) {
		this.mergeType = mergeType;
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitArrayNode(this);
	}
}
