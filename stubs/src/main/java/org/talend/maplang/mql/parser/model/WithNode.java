// Stand-in for the DSQL language library (not served): WITH $variable = content: a variable holding an assignment content (possibly conditional).
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class WithNode extends AbstractConditionalAssignHolder implements VariableNode {

	private String variable;
	private Range variableRange;

	@Override
	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable, Range variableRange) {
		this.variable = variable;
		this.variableRange = variableRange;
	}

	@Override
	public Range getVariableRange() {
		return variableRange;
	}

	/** The expression when the content is a plain expression, else null. */
	@Override
	public ELNode getELNode() {
		if (!hasConditionalAssignContentNodes() && hasAssignContentNode() && getAssignContentNode().hasExpressionNode()) {
			return getAssignContentNode().getExpressionNode().getELNode();
		}
		return null;
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitWithNode(this);
	}
}
