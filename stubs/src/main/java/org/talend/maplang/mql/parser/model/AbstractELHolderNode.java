// Stand-in for the DSQL language library (not served): a node made of a keyword and one expression (WHERE, LIMIT, OFFSET, ON, ORDER BY key, HAVING, plain expression).
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.parser.MqlNodeVisitor;

public abstract class AbstractELHolderNode extends AbstractMqlNode implements WithELNode {

	private ELNode elNode;

	@Override
	public ELNode getELNode() {
		return elNode;
	}

	public void setELNode(ELNode elNode) {
		this.elNode = elNode;
	}

	public boolean hasELNode() {
		return elNode != null;
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitWithELNode(this);
	}
}
