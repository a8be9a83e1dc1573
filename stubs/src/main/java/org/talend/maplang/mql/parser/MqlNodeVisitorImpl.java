// Stand-in for the DSQL language library (not served): walks the whole query syntax tree in source order and hands every expression to visitElNode; with
// visitSubQueries, the queries found inside expressions are walked too.
package org.talend.maplang.mql.parser;

import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.mql.parser.model.*;

public class MqlNodeVisitorImpl implements MqlNodeVisitor {

	private final boolean visitSubQueries;
	private DslContent dslContent;

	public MqlNodeVisitorImpl(boolean visitSubQueries) {
		this.visitSubQueries = visitSubQueries;
	}

	public boolean isVisitSubQueries() {
		return visitSubQueries;
	}

	@Override
	public void setDslContent(DslContent dslContent) {
		this.dslContent = dslContent;
	}

	public DslContent getDslContent() {
		return dslContent;
	}

	@Override
	public void visitScriptNode(ScriptNode node) {
		if (node.getQueryNode() != null) {
			node.getQueryNode().accept(this);
		}
	}

	protected void visitAbstractQueryNode(AbstractQueryNode node) {
		for (AbstractMqlNode varNode : node.getVarNodes()) {
			varNode.accept(this);
		}
		for (ParameterizedWithNode paramWith : node.getParameterizedWithNodes()) {
			paramWith.accept(this);
		}
	}

	@Override
	public void visitQueryNode(QueryNode node) {
		visitAbstractQueryNode(node);
		for (SelectNode select : node.getSelectNodes()) {
			select.accept(this);
		}
	}

	@Override
	public void visitSelectNode(SelectNode node) {
		if (node.hasFromNode()) {
			node.getFromNode().accept(this);
		}
		visitConditionalAssignHolder(node);
		for (OrderByNode orderBy : node.getOrderByNodes()) {
			orderBy.accept(this);
		}
		if (node.hasLimitNode()) {
			node.getLimitNode().accept(this);
		}
		if (node.hasOffsetNode()) {
			node.getOffsetNode().accept(this);
		}
	}

	protected void visitIterationNode(IterationNode node) {
		IterParam param = node.getIterParam();
		while (param != null) {
			if (param.getSourceNode() != null) {
				visitElNode(param.getSourceNode());
			}
			param = param.next();
		}
		if (node.hasIndexVariableNode()) {
			node.getIndexVariableNode().accept(this);
		}
		if (node instanceof NestedIterationNode && ((NestedIterationNode) node).hasRecursionNode()) {
			((NestedIterationNode) node).getRecursionNode().accept(this);
		}
	}

	protected void visitIterationTail(IterationNode node) {
		for (AbstractVariableNode variable : node.getVarNodes()) {
			variable.accept(this);
		}
		if (node.hasWhereNode()) {
			node.getWhereNode().accept(this);
		}
	}

	@Override
	public void visitFromNode(FromNode node) {
		visitIterationNode(node);
		if (node.hasUnnestNode()) {
			node.getUnnestNode().accept(this);
		}
		if (node.hasJoinNode()) {
			node.getJoinNode().accept(this);
		}
		visitIterationTail(node);
		if (node.hasGroupByNode()) {
			node.getGroupByNode().accept(this);
		}
	}

	@Override
	public void visitUnnestNode(UnnestNode node) {
		visitIterationNode(node);
		if (node.hasUnnestNode()) {
			node.getUnnestNode().accept(this);
		}
		visitIterationTail(node);
	}

	@Override
	public void visitJoinNode(JoinNode node) {
		visitIterationNode(node);
		if (node.getJoinConditionNode() != null) {
			node.getJoinConditionNode().accept(this);
		}
		visitIterationTail(node);
	}

	@Override
	public void visitGroupByNode(GroupByNode node) {
		for (GroupByKeyNode key : node.getGroupByKeys()) {
			key.accept(this);
		}
		for (AbstractVariableNode varNode : node.getVarNodes()) {
			varNode.accept(this);
		}
		if (node.hasHavingNode()) {
			node.getHavingNode().accept(this);
		}
	}

	@Override
	public void visitRecursionNode(RecursionNode node) {
	}

	@Override
	public void visitWithELNode(WithELNode node) {
		if (node.getELNode() != null) {
			visitElNode(node.getELNode());
		}
	}

	@Override
	public void visitVariableNode(AbstractVariableNode node) {
		if (node instanceof SetNode && ((SetNode) node).getHpathNodeWithPredicates() != null) {
			visitElNode(((SetNode) node).getHpathNodeWithPredicates());
		}
		if (node.getELNode() != null) {
			visitElNode(node.getELNode());
		}
	}

	@Override
	public void visitWithNode(WithNode node) {
		visitConditionalAssignHolder(node);
	}

	@Override
	public void visitParameterizedWithNode(ParameterizedWithNode node) {
		visitConditionalAssignHolder(node);
	}

	@Override
	public void visitConditionalAssignHolder(AbstractConditionalAssignHolder node) {
		for (ConditionalAssignContentNode cond : node.getConditionalAssignContentNodes()) {
			cond.accept(this);
		}
		if (node.hasAssignContentNode()) {
			node.getAssignContentNode().accept(this);
		}
	}

	@Override
	public void visitAssignNode(AssignNode node) {
		visitConditionalAssignHolder(node);
	}

	@Override
	public void visitAssignContentNode(AssignContentNode node) {
		if (node.hasExpressionNode()) {
			node.getExpressionNode().accept(this);
		}
		if (node.hasBlockNode()) {
			node.getBlockNode().accept(this);
		}
		if (node.hasArrayNode()) {
			node.getArrayNode().accept(this);
		}
		if (node.hasSubQueryNode()) {
			node.getSubQueryNode().accept(this);
		}
		if (node.hasMultiConditionAssignContentNode()) {
			node.getMultiCondAssignContentNode().accept(this);
		}
	}

	@Override
	public void visitConditionalAssignContentNode(ConditionalAssignContentNode node) {
		if (node.hasConditionNode()) {
			visitElNode(node.getConditionNode());
		}
		visitAssignContentNode(node);
	}

	@Override
	public void visitMultiConditionAssignContentNode(MultiConditionAssignContentNode node) {
		visitConditionalAssignHolder(node);
	}

	@Override
	public void visitArrayNode(ArrayNode node) {
		for (ArrayItemNode item : node.getItemNodes()) {
			item.accept(this);
		}
	}

	@Override
	public void visitArrayItemNode(ArrayItemNode node) {
		visitConditionalAssignHolder(node);
	}

	@Override
	public void visitBlockNode(BlockNode node) {
		for (AbstractMqlNode entry : node.getMqlNodes()) {
			entry.accept(this);
		}
	}

	/** Walks the queries of the expression when visitSubQueries is set; override to look at expressions. */
	@Override
	public void visitElNode(ELNode node) {
		if (!visitSubQueries) {
			return;
		}
		node.accept(new BaseExprModelVisitor<Void>() {
			@Override
			public Void visitExternal(ELNode external) {
				if (external instanceof BaseQueryELNode && ((BaseQueryELNode) external).hasQueryNode()) {
					((BaseQueryELNode) external).getQueryNode().accept(MqlNodeVisitorImpl.this);
				}
				return super.visitExternal(external);
			}
		});
	}
}
