// Stand-in for the DSQL language library (not served): a sub-query used inside an expression: (FROM ... SELECT ...).
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

public class BaseQueryELNode extends ELNode {

	private QueryNode queryNode;

	public BaseQueryELNode() {
		super(ELNodeType.EXTERNAL);
	}

	public QueryNode getQueryNode() {
		return queryNode;
	}

	public void setQueryNode(QueryNode queryNode) {
		this.queryNode = queryNode;
	}

	public boolean hasQueryNode() {
		return queryNode != null;
	}
}
