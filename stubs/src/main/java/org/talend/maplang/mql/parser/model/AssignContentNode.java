// Stand-in for the DSQL language library (not served): the content of an assignment: an expression, a block { ... }, an array [ ... ], a sub-query (FROM ... SELECT ...)
// or nested conditions { IF ... }.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.mql.parser.MqlNodeVisitor;

public class AssignContentNode extends AbstractMqlNode {

	private ExpressionNode expressionNode;
	private BlockNode blockNode;
	private ArrayNode arrayNode;
	private QueryNode subQueryNode;
	private MultiConditionAssignContentNode multiCondAssignContentNode;

	public ExpressionNode getExpressionNode() {
		return expressionNode;
	}

	public void setExpressionNode(ExpressionNode expressionNode) {
		this.expressionNode = expressionNode;
	}

	public boolean hasExpressionNode() {
		return expressionNode != null;
	}

	public BlockNode getBlockNode() {
		return blockNode;
	}

	public void setBlockNode(BlockNode blockNode) {
		this.blockNode = blockNode;
	}

	public boolean hasBlockNode() {
		return blockNode != null;
	}

	public ArrayNode getArrayNode() {
		return arrayNode;
	}

	public void setArrayNode(ArrayNode arrayNode) {
		this.arrayNode = arrayNode;
	}

	public boolean hasArrayNode() {
		return arrayNode != null;
	}

	public QueryNode getSubQueryNode() {
		return subQueryNode;
	}

	public void setSubQueryNode(QueryNode subQueryNode) {
		this.subQueryNode = subQueryNode;
	}

	public boolean hasSubQueryNode() {
		return subQueryNode != null;
	}

	public MultiConditionAssignContentNode getMultiCondAssignContentNode() {
		return multiCondAssignContentNode;
	}

	public void setMultiCondAssignContentNode(MultiConditionAssignContentNode multiCondAssignContentNode) {
		this.multiCondAssignContentNode = multiCondAssignContentNode;
	}

	public boolean hasMultiConditionAssignContentNode() {
		return multiCondAssignContentNode != null;
	}

	public boolean isContentDefined() {
		return expressionNode != null || blockNode != null || arrayNode != null || subQueryNode != null
				|| multiCondAssignContentNode != null;
	}

	@Override
	public void accept(MqlNodeVisitor visitor) {
		visitor.visitAssignContentNode(this);
	}
}
