// Stand-in for the DSQL language library (not served): a query: declarations, then one or more FROM ... SELECT parts joined by UNION ALL.
package org.talend.maplang.mql.parser.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class QueryNode extends AbstractQueryNode {

	private final List<SelectNode> selectNodes = new ArrayList<>();

	public List<SelectNode> getSelectNodes() {
		return selectNodes;
	}

	public void addSelectNode(SelectNode selectNode) {
		selectNodes.add(selectNode);
	}

	public boolean hasSelectNodes() {
		return !selectNodes.isEmpty();
	}

	public boolean hasMultipleSelectNodes() {
		return selectNodes.size() > 1;
	}

	public SelectNode getFirstSelectNode() {
		return selectNodes.isEmpty() ? null : selectNodes.get(0);
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitQueryNode(this);
	}

	@Override
	public String toString() {
		return new MqlScriptExporter(false).exportAsString(this);
	}
}
