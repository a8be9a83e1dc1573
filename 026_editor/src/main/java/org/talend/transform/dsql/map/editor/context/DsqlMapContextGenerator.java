/*
 * Walks a tree of map elements and, for each element with a parsed fragment, builds a chain of
 * input contexts from the FROM, UNNEST, JOIN and GROUP BY clauses of its queries, reporting every
 * new context to an optional listener. visitMapElem dispatches on the fragment type and then
 * recurses into the children. Only a partial query changes the context handed to those children,
 * so its iteration applies to descendants, while contexts opened inside full queries stay local.
 * Queries nested in assignments, blocks, arrays and expressions are reached through the visit
 * methods, which pass the same element and current context down. Each new context gets a scope
 * range from the end of its definition to the start of the next context, or to the end of the
 * owning select or query.
 */
package org.talend.transform.dsql.map.editor.context;

import java.util.List;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.BaseBooleanExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ExprModelVisitor;
import org.talend.maplang.fragment.parser.model.FragmentExpressionNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.fragment.parser.model.PartialQueryNode;
import org.talend.maplang.mql.interpreter.expr.SubQueryELNode;
import org.talend.maplang.mql.parser.model.ArrayItemNode;
import org.talend.maplang.mql.parser.model.ArrayNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.AssignNode;
import org.talend.maplang.mql.parser.model.BlockNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.ExpressionNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.IterParam;
import org.talend.maplang.mql.parser.model.JoinNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.NestedIterationNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.transform.dsql.common.MaplangModelUtils;
import org.talend.transform.dsql.map.editor.fragments.DsqlFragments;
import org.talend.transform.dsql.map.editor.utils.RangeUtils;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

public class DsqlMapContextGenerator {
	private DsqlFragments fragments;
	private DsqlMapContextGenListener listener;
	/**
	 * Used as the open end of a scope when no enclosing select or query range is available, as for
	 * partial queries.
	 */
	private static final Location NO_LOCATION = new Location(-1, -1);

	public DsqlMapContextGenerator(DsqlFragments fragments, DsqlMapContextGenListener listener) {
		super();
		this.fragments = fragments;
		this.listener = listener;
	}

	/**
	 * Results are delivered only through the listener; enclosingInputContext is the context the
	 * given root element is evaluated in.
	 */
	public void generateContext(DSQLMapElem mapElem, InputDsqlMapContext enclosingInputContext) {
		visitMapElem(mapElem, enclosingInputContext);
	}

	protected boolean hasFragmentNode(DSQLMapElem mapElem) {
		return fragments.hasFragmentNode(mapElem);
	}

	protected FragmentNode getFragmentNode(DSQLMapElem mapElem) {
		return fragments.getFragmentNode(mapElem);
	}

	/**
	 * The listener hears about every element, deleted ones included, but a deleted element's
	 * fragment and children are never visited.
	 */
	protected void visitMapElem(DSQLMapElem mapElem, InputDsqlMapContext currentInputContext) {
		if (listener != null) {
			listener.startChecking(mapElem);
		}
		if (mapElem.isDeleted()) {
			return;
		}
		InputDsqlMapContext inputContext = currentInputContext;
		// An element without fragment text or without a parsed fragment node goes straight to its
		// children with the unchanged context.
		if (mapElem.getDsqlFragment() != null && hasFragmentNode(mapElem)) {
			FragmentNode fragmentNode = getFragmentNode(mapElem);
			try {
				switch (fragmentNode.getType()) {
				case FULL_QUERY:
					visitFullQuery(mapElem, fragmentNode.getQueryNode(), inputContext);
					break;
				case PARTIAL_QUERY:
					// Only the two partial query cases reassign inputContext, so the context they
					// open becomes the parent context of every child element.
					inputContext = visitPartialQuery(mapElem, fragmentNode.getPartialQueryNode(), inputContext);
					break;
				case CONDITIONAL_PARTIAL_QUERY:
					inputContext = visitPartialQuery(mapElem, fragmentNode.getConditionalPartialQueryNode(), inputContext);
					break;
				case FULL_EXPRESSION:
					FragmentExpressionNode fragExprNode = fragmentNode.getFragmentExpressionNode();
					visitMultiConditionAssignContentNode(mapElem, fragExprNode.getMultiConditionAssignContentNode(), currentInputContext);
					break;
				case PARTIAL_CONDITIONAL_EXPRESSION:
					ConditionalAssignContentNode condAssignContNode = fragmentNode.getConditionalContentNode();
					if (condAssignContNode.hasSubQueryNode()) {
						QueryNode subQuery = condAssignContNode.getSubQueryNode();
						visitFullQuery(mapElem, subQuery, inputContext);
					}
					break;
				case NONE:
				default:
					break;
				}
			} catch (DsqlMapContextException e) {
				// Attaching the element tells the caller whose fragment failed; the exception then
				// propagates, so that element's children are not visited.
				e.setMapElem(mapElem);
				throw e;
			}
		}
		if (!mapElem.isDeleted() && DSQLMapModelUtils.hasChildren(mapElem)) {
			List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem);
			for (DSQLMapElem child : children) {
				visitMapElem(child, inputContext);
			}
		}
	}

	/**
	 * Every select starts again from the caller's context, so contexts opened by one select's FROM
	 * do not carry into the next select. A select without FROM evaluates its content in the
	 * caller's context, and the caller's context is returned unchanged.
	 */
	protected InputDsqlMapContext visitFullQuery(DSQLMapElem mapElem, QueryNode queryNode, InputDsqlMapContext currentInputContext) {
		List<SelectNode> selectNodes = queryNode.getSelectNodes();
		for (SelectNode selectNode : selectNodes) {
			InputDsqlMapContext inputContext = currentInputContext;
			FromNode fromNode = selectNode.getFromNode();
			if (fromNode != null) {
				inputContext = visitFromNode(mapElem, fromNode, queryNode, selectNode, currentInputContext);
			}
			visitSelectWhat(mapElem, selectNode, inputContext);
		}
		return currentInputContext;
	}

	protected void visitSelectWhat(DSQLMapElem mapElem, SelectNode selectNode, InputDsqlMapContext currentInputContext) {
		MultiConditionAssignContentNode multiCondAssignNode = selectNode.getMultiConditionAssignContentNode();
		visitMultiConditionAssignContentNode(mapElem, multiCondAssignNode, currentInputContext);
	}

	/**
	 * Conditional branches are visited first, then the unconditional content, all with the same
	 * context.
	 */
	protected void visitMultiConditionAssignContentNode(DSQLMapElem mapElem, MultiConditionAssignContentNode multiCondAssignNode,
			InputDsqlMapContext currentInputContext) {
		if (multiCondAssignNode.hasConditionalAssignContentNodes()) {
			List<ConditionalAssignContentNode> condAssignNodes = multiCondAssignNode.getConditionalAssignContentNodes();
			for (ConditionalAssignContentNode condAssignNode : condAssignNodes) {
				visitAssignContentNode(mapElem, condAssignNode, currentInputContext);
			}
		}
		if (multiCondAssignNode.hasAssignContentNode()) {
			visitAssignContentNode(mapElem, multiCondAssignNode.getAssignContentNode(), currentInputContext);
		}
	}

	/**
	 * Undefined content is skipped; otherwise exactly one kind is visited, checked in the order
	 * subquery, block, expression, array, with nested multi-condition content as the fallback.
	 */
	protected void visitAssignContentNode(DSQLMapElem mapElem, AssignContentNode assignContentNode, InputDsqlMapContext currentInputContext) {
		if (assignContentNode.isContentDefined()) {
			if (assignContentNode.hasSubQueryNode()) {
				visitFullQuery(mapElem, assignContentNode.getSubQueryNode(), currentInputContext);
			} else if (assignContentNode.hasBlockNode()) {
				visitBlockNode(mapElem, assignContentNode.getBlockNode(), currentInputContext);
			} else if (assignContentNode.hasExpressionNode()) {
				visitExpression(mapElem, assignContentNode.getExpressionNode(), currentInputContext);
			} else if (assignContentNode.hasArrayNode()) {
				visitArrayNode(mapElem, assignContentNode.getArrayNode(), currentInputContext);
			} else {
				visitMultiConditionAssignContentNode(mapElem, assignContentNode.getMultiCondAssignContentNode(), currentInputContext);
			}
		}
	}

	/**
	 * The visitor acts only on external nodes that are embedded subqueries, visiting each as a
	 * full query, and leaves the traversal result to the base visitor.
	 */
	protected void visitExpression(DSQLMapElem mapElem, ExpressionNode expressionNode, InputDsqlMapContext currentInputContext) {
		ELNode exprNode = expressionNode.getELNode();
		BaseBooleanExprModelVisitor visitor = new BaseBooleanExprModelVisitor() {
			@Override
			public Boolean visitExternal(ELNode externalNode) {
				if (externalNode instanceof SubQueryELNode) {
					SubQueryELNode subQueryELNode = (SubQueryELNode) externalNode;
					visitFullQuery(mapElem, subQueryELNode.getQueryNode(), currentInputContext);
				}
				return super.visitExternal(externalNode);
			}
		};
		exprNode.accept(visitor);
	}

	protected void visitBlockNode(DSQLMapElem mapElem, BlockNode blockNode, InputDsqlMapContext currentInputContext) {
		List<AssignNode> assignNodes = blockNode.getAssignNodes();
		for (AssignNode assignNode : assignNodes) {
			visitMultiConditionAssignContentNode(mapElem, assignNode.getMultiConditionAssignContentNode(), currentInputContext);
		}
	}

	protected void visitArrayNode(DSQLMapElem mapElem, ArrayNode arrayNode, InputDsqlMapContext currentInputContext) {
		List<ArrayItemNode> itemNodes = arrayNode.getItemNodes();
		for (ArrayItemNode itemNode : itemNodes) {
			visitMultiConditionAssignContentNode(mapElem, itemNode.getMultiConditionAssignContentNode(), currentInputContext);
		}
	}

	/**
	 * Without a FROM the context is unchanged. With one, no query or select exists, so updateScope
	 * receives nulls and gives the last context the open-ended scope ending at NO_LOCATION.
	 */
	protected InputDsqlMapContext visitPartialQuery(DSQLMapElem mapElem, PartialQueryNode partialQueryNode,
			InputDsqlMapContext currentInputContext) {
		if (partialQueryNode.hasFromNode()) {
			return visitFromNode(mapElem, partialQueryNode.getFromNode(), null, null, currentInputContext);
		}
		return currentInputContext;
	}

	/**
	 * Closes the scope of the innermost context of a FROM chain. If the select holds a subquery or
	 * the query has several selects, the scope ends at the end of the select, so it does not cover
	 * sibling selects. Otherwise it ends at the end of the query when that range is valid, and is
	 * open-ended when no query is given.
	 */
	protected void updateScope(InputDsqlMapContext inputContext, SelectNode selectNode, QueryNode query) {
		Range scope = null;
		Range ctxDefRange = inputContext.getContextDefRange();
		if (selectNode != null && (MaplangModelUtils.hasSubQuery(selectNode) || query.hasMultipleSelectNodes())) {
			Range selectRange = RangeUtils.getFullRange(selectNode);
			scope = new Range(ctxDefRange.getEndLocation(), selectRange.getEndLocation());
		} else if(query != null && query.getRange() != null && query.getRange().isValid()){
			scope = new Range(ctxDefRange.getEndLocation(), query.getRange().getEndLocation());
		} else {
			scope = new Range(ctxDefRange.getEndLocation(), NO_LOCATION);
		}
		((AbstractInputDsqlMapContext) inputContext).setScope(scope);
	}

	/**
	 * A context followed by another in the same FROM chain is scoped from the end of its own
	 * definition to the start of the next one's definition.
	 */
	protected void updateScope(InputDsqlMapContext previousInputContext, InputDsqlMapContext nextInputContext) {
		Range scope = new Range(previousInputContext.getContextDefRange().getEndLocation(), nextInputContext.getContextDefRange().getBeginLocation());
		((AbstractInputDsqlMapContext) previousInputContext).setScope(scope);
	}	
	/**
	 * Contexts are entered in a fixed order: the FROM iteration and its extra parameters, then
	 * each UNNEST and its extra parameters, then the join, then the group-by. Each one is entered
	 * from the previous one, which closes the previous one's scope, and is announced to the
	 * listener. The innermost context is returned after its scope is set against the select or
	 * query.
	 */
	protected InputDsqlMapContext visitFromNode(DSQLMapElem mapElem, FromNode fromNode, QueryNode queryNode, SelectNode selectNode,
			InputDsqlMapContext currentInputContext) {
		InputDsqlMapContext inputContext = currentInputContext;
		// Viewing the FROM node as a nested iteration node lets the same variable walk down the
		// unnest chain.
		NestedIterationNode iterNode = fromNode;
		IterParam iterParam = iterNode.getIterParam();
		InputDsqlMapContext newInputContext = inputContext.enterIterationContext(InputDsqlMapContext.FROM, mapElem, iterParam, iterNode.getRange());
		// The first context gets no updateScope here, because the caller's context is its parent
		// and not an earlier link of this chain.
		notifyOnNewInputContext(mapElem, newInputContext, inputContext);
		inputContext = newInputContext;
		if (iterParam.isMultiIter()) {
			// Each extra parameter becomes a child of the previous one and uses its own range; two
			// parameters give two contexts, the second nested in the first.
			while (iterParam.hasNext()) {
				iterParam = iterParam.next();
				newInputContext = inputContext.enterIterationContext(InputDsqlMapContext.FROM, mapElem, iterParam, iterParam.getRange());
				updateScope(inputContext, newInputContext);
				notifyOnNewInputContext(mapElem, newInputContext, inputContext);
				inputContext = newInputContext;
			}
		}
		while (iterNode.hasUnnestNode()) {
			iterNode = iterNode.getUnnestNode();
			iterParam = iterNode.getIterParam();
			newInputContext = inputContext.enterIterationContext(InputDsqlMapContext.UNNEST, mapElem, iterParam, iterNode.getRange());
			updateScope(inputContext, newInputContext);
			notifyOnNewInputContext(mapElem, newInputContext, inputContext);
			inputContext = newInputContext;
			if (iterParam.isMultiIter()) {
				while (iterParam.hasNext()) {
					iterParam = iterParam.next();
					newInputContext = inputContext.enterIterationContext(InputDsqlMapContext.UNNEST, mapElem, iterParam, iterParam.getRange());
					updateScope(inputContext, newInputContext);
					notifyOnNewInputContext(mapElem, newInputContext, inputContext);
					inputContext = newInputContext;
				}
			}
		}
		if (fromNode.hasJoinNode()) {
			JoinNode joinNode = fromNode.getJoinNode();
			newInputContext = inputContext.enterJoinContext(mapElem, joinNode.getSourceNode(), joinNode.getSourceHPath(), joinNode.getAlias(),
					joinNode.getSourceHPathRange(), joinNode.getRange());
			updateScope(inputContext, newInputContext);
			notifyOnNewInputContext(mapElem, newInputContext, inputContext);
			inputContext = newInputContext;
		}
		if (fromNode.hasGroupByNode()) {
			GroupByNode groupByNode = fromNode.getGroupByNode();
			newInputContext = inputContext.enterGroupByContext(mapElem, groupByNode.getGroupByKeys(), groupByNode.getGroupAs(),
					groupByNode.getGroupAsAliasRange(), groupByNode.getRange());
			updateScope(inputContext, newInputContext);
			notifyOnNewInputContext(mapElem, newInputContext, inputContext);
			inputContext = newInputContext;
		}
		updateScope(inputContext, selectNode, queryNode);		
		return inputContext;
	}

	protected void notifyOnNewInputContext(DSQLMapElem mapElem, InputDsqlMapContext newInputContext, InputDsqlMapContext parentInputContext) {
		if (listener != null) {
			listener.onNewDsqlMapInputContext(mapElem, newInputContext, parentInputContext);
		}
	}

	/**
	 * startChecking is called once for every visited element, and onNewDsqlMapInputContext once
	 * for every context created, together with the context it was entered from.
	 */
	public interface DsqlMapContextGenListener {
		void startChecking(DSQLMapElem mapElem);

		void onNewDsqlMapInputContext(DSQLMapElem mapElem, InputDsqlMapContext inptuContext, InputDsqlMapContext parentInputContext);
	}
}
