// Stand-in for the DSQL language library (not served): a whole DSQL script: one query.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class ScriptNode extends AbstractMqlNode {

	private QueryNode queryNode;

	public QueryNode getQueryNode() {
		return queryNode;
	}

	public void setQueryNode(QueryNode queryNode) {
		this.queryNode = queryNode;
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitScriptNode(this);
	}
}
