// Stand-in for the DSQL language library (not served): RECURSIVE ON path [DEPTH $depth] [PARENT $parent]: iterates a tree along a path.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.mql.parser.MqlNodeVisitor;

/**
 * Holds a recursion's path and optional depth and parent variable names, each set with its range;
 * the has methods test the name for null, and accept calls visitRecursionNode.
 */
public class RecursionNode extends AbstractMqlNode {

	private String sourceHPath;
	private Range sourceHPathRange;
	private String depthVariable;
	private Range depthVariableRange;
	private String parentVariable;
	private Range parentVariableRange;

	public String getSourceHPath() {
		return sourceHPath;
	}

	public Range getSourceHPathRange() {
		return sourceHPathRange;
	}

	public void setSourceHPath(String sourceHPath, Range sourceHPathRange) {
		this.sourceHPath = sourceHPath;
		this.sourceHPathRange = sourceHPathRange;
	}

	public String getDepthVariable() {
		return depthVariable;
	}

	public Range getDepthVariableRange() {
		return depthVariableRange;
	}

	public boolean hasDepthVariable() {
		return depthVariable != null;
	}

	public void setDepthVariable(String depthVariable, Range depthVariableRange) {
		this.depthVariable = depthVariable;
		this.depthVariableRange = depthVariableRange;
	}

	public String getParentVariable() {
		return parentVariable;
	}

	public Range getParentVariableRange() {
		return parentVariableRange;
	}

	public boolean hasParentVariable() {
		return parentVariable != null;
	}

	public void setParentVariable(String parentVariable, Range parentVariableRange) {
		this.parentVariable = parentVariable;
		this.parentVariableRange = parentVariableRange;
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitRecursionNode(this);
	}
}
