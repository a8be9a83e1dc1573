// Stand-in for the DSQL language library (not served): the base of FROM and UNNEST: an iteration that may hold an index variable, a recursion and a nested UNNEST.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;

public abstract class NestedIterationNode extends IterationNode {

	private UnnestNode unnestNode;
	private RecursionNode recursionNode;

	public void setSourceHPath(String sourceHPath) {
		setSourceNode(new ELNode(ELNodeType.HPATH, sourceHPath));
	}

	public UnnestNode getUnnestNode() {
		return unnestNode;
	}

	public void setUnnestNode(UnnestNode unnestNode) {
		this.unnestNode = unnestNode;
	}

	public boolean hasUnnestNode() {
		return unnestNode != null;
	}


	public RecursionNode getRecursionNode() {
		return recursionNode;
	}

	public void setRecursionNode(RecursionNode recursionNode) {
		this.recursionNode = recursionNode;
	}

	public boolean hasRecursionNode() {
		return recursionNode != null;
	}
}
