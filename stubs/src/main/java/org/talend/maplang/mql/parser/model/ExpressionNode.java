// Stand-in for the DSQL language library (not served): an expression used as the content of an assignment.
package org.talend.maplang.mql.parser.model;

public class ExpressionNode extends AbstractELHolderNode {

	@Override
	public String toString() {
		return getELNode() == null ? "" : getELNode().toString();
	}
}
