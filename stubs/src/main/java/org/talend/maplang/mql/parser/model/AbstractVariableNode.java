// Stand-in for the DSQL language library (not served): the base of LET, SET and INDEX declarations: a variable and its expression.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.parser.MqlNodeVisitor;

public abstract class AbstractVariableNode extends AbstractMqlNode implements VariableNode {

	private String variable;
	private Range variableRange;
	private ELNode elNode;

	@Override
	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	public void setVariable(String variable, Range variableRange) {
		this.variable = variable;
		this.variableRange = variableRange;
	}

	@Override
	public Range getVariableRange() {
		return variableRange;
	}

	@Override
	public ELNode getELNode() {
		return elNode;
	}

	public void setELNode(ELNode elNode) {
		this.elNode = elNode;
	}

	public boolean isLet() {
		return this instanceof LetNode;
	}

	/** The keyword of the declaration (LET, SET, INDEX). */
	public abstract String getImage();

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitVariableNode(this);
	}
}
