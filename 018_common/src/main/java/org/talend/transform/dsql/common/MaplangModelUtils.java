/*
 * Answers structural questions about parsed map-language query models. Subquery detection recurses
 * from a select's multi-condition assignment through conditional branches and assigned content
 * down to expression trees, where a visitor looks for subquery nodes. Expression helpers first
 * unwrap a root and a single-child expression block, then test for a bare path or literal. The
 * single-assignment lookup descends from a fragment through exactly one select or one conditional
 * branch to return the assigned expression node of a requested type. Let-node extraction filters
 * an iteration's or group-by's variable nodes.
 */
package org.talend.transform.dsql.common;

import java.util.List;
import java.util.stream.Collectors;

import org.talend.maplang.el.parser.model.BaseBooleanExprModelVisitor;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.fragment.parser.model.FragmentExpressionNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.interpreter.expr.SubQueryELNode;
import org.talend.maplang.mql.parser.model.AbstractConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.IterationNode;
import org.talend.maplang.mql.parser.model.LetNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.SelectNode;

public class MaplangModelUtils {
	
	public static boolean hasSubQuery(SelectNode selectNode) {
		return hasSubQuery(selectNode.getMultiConditionAssignContentNode());
	}
	
	/**
	 * Conditional branches are checked first; the default assignment is examined only when no
	 * branch contained a subquery, and the `||` stops recursion into later branches once one is
	 * found.
	 */
	private static boolean hasSubQuery(MultiConditionAssignContentNode multiCondAssignContentNode) {
		boolean hasSubQuery = false;
		if (multiCondAssignContentNode.hasConditionalAssignContentNodes()) {
			for (ConditionalAssignContentNode condAssignContentNode : 
					multiCondAssignContentNode.getConditionalAssignContentNodes()) {
				hasSubQuery = hasSubQuery || hasSubQuery(condAssignContentNode);
			}
		}							
		if (!hasSubQuery && multiCondAssignContentNode.hasAssignContentNode()) {
			hasSubQuery = hasSubQuery(multiCondAssignContentNode.getAssignContentNode());
		}					
		return hasSubQuery;
	}
	
	private static boolean hasSubQuery(ConditionalAssignContentNode condAssignContentNode) {
		// The condition is checked before the assigned content, so a subquery in the condition
		// alone is enough to answer true.
		if (hasSubQuery(condAssignContentNode.getConditionNode())) {
			return true;
		}
		// check the assigned content itself (AssignContentNode overload)
		return hasSubQuery((AssignContentNode) condAssignContentNode);
	}

	private static boolean hasSubQuery(AssignContentNode assignContentNode) {
		// Only the first present kind is examined, in this order: a direct subquery, then an
		// expression, then a nested multi-condition assignment.
		if (assignContentNode.hasSubQueryNode()) {								
			return true;
		}
		else if (assignContentNode.hasExpressionNode()) {
			return hasSubQuery(assignContentNode.getExpressionNode().getELNode());
		}
		else if (assignContentNode.hasMultiConditionAssignContentNode()) {				
			return hasSubQuery(assignContentNode.getMultiCondAssignContentNode());
		}
		return false;
	}
	
	private static boolean hasSubQuery(ELNode node) {
		// A node tagged "noSubQuery" answers false at once, without walking the tree.
		if (node.hasTags("noSubQuery")) {
			return false;
		}
		
		// The ALL policy makes the visitor enter every branch of conditional expressions. Any
		// external node that is a `SubQueryELNode` yields true; other external nodes get the base
		// visitor's answer.
		BaseBooleanExprModelVisitor subQueryVisitor = 
				new BaseBooleanExprModelVisitor(
						BaseExprModelVisitor.ConditionalExprVisitPolicy.ALL) {
			@Override
			public Boolean visitExternal(ELNode externalNode) {				
				if (externalNode instanceof SubQueryELNode) {
					return true;					
				}
				return super.visitExternal(externalNode);
			}
		};
		
		return node.accept(subQueryVisitor);
	}

	public static boolean isHPath(ELNode elNode) {
		ELNode node = getSingleChild(elNode);
		if (node.getType() == ELNodeType.HPATH) {
			return true;
		}
		return false;
	}
	
	public static String getHPath(ELNode elNode) {
		ELNode node = getSingleChild(elNode);
		return node.getType() == ELNodeType.HPATH ? node.getImage() : null;
	}
	
	public static boolean isLiteral(ELNode elNode) {
		ELNode node = getSingleChild(elNode);
		return isLiteral(node.getType());
	}
	
	public static boolean isStringLiteral(ELNode elNode) {
		ELNode node = getSingleChild(elNode);
		if (node.getType() == ELNodeType.STRING_LITERAL) {
			return true;
		}
		return false;
	}
	
	private static boolean isLiteral(ELNodeType nodeType) {
		switch (nodeType) {
		case STRING_LITERAL: 
		case BOOLEAN_LITERAL:
		case DOUBLE_LITERAL:
		case FLOAT_LITERAL:
		case LONG_LITERAL:
		case INTEGER_LITERAL:
		case DECIMAL_LITERAL:
		case BYTES_LITERAL:
		case NULL_LITERAL:		
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Unwraps at most one level of expression block. For example, root -> EXPR_BLOCK -> HPATH
	 * gives the HPATH node, while a block with two children is returned unchanged, so the type
	 * checks built on this method fail for it.
	 */
	private static ELNode getSingleChild(ELNode elNode) {
		ELNode node = elNode.isRoot() ? elNode.getFirstChild() : elNode;
		if (node.getType() == ELNodeType.EXPR_BLOCK && node.hasSingleChild()) {
			node = node.getFirstChild();
		}
		return node;
	}
	
	/**
	 * Returns the image text for any type in the literal list, including NULL_LITERAL, and null
	 * for other nodes.
	 */
	public static String getLiteral(ELNode elNode) {
		ELNode node = getSingleChild(elNode);
		return isLiteral(node.getType()) ? node.getImage() : null;
	}
	
	private static boolean isSingleChildOfType(ELNode elNode, ELNodeType type) {
		ELNode node = getSingleChild(elNode);
		if (node.getType() == type) {
			return true;
		}
		return false;
	}

	private static ELNode getSingleChildOfType(ELNode elNode, ELNodeType type) {
		ELNode node = getSingleChild(elNode);
		return node.getType() == type ? node : null;		
	}
	
	/**
	 * Only full queries and full expressions are searched; any other fragment type gives null.
	 */
	public static ELNode getSingleAssignNodeOfType(
			FragmentNode fragmentNode, ELNodeType type) {
		switch (fragmentNode.getType()) {
		case FULL_QUERY: 
			QueryNode queryNode = fragmentNode.getQueryNode();
			return getSingleAssignNodeOfType(queryNode, type);
		case FULL_EXPRESSION:
			FragmentExpressionNode fragExprNode = fragmentNode.getFragmentExpressionNode();
			// Passing true lets an expression fragment follow an assignment that is a subquery
			// into that subquery's single select.
			return getSingleAssignNodeOfType(fragExprNode, type, true);
		default: 
			return null;
		}
	}
	
	/**
	 * With exactly one conditional branch, that branch is searched. With several, the result is
	 * null. Once conditional branches exist, the plain assignment is never consulted.
	 */
	private static ELNode getSingleAssignNodeOfType(AbstractConditionalAssignHolder holder,
			ELNodeType type, boolean checkSubQuery) {		
		if (holder.hasConditionalAssignContentNodes()) {
			List<ConditionalAssignContentNode> conditionalAssignContentNodes = 
					holder.getConditionalAssignContentNodes();
			if (conditionalAssignContentNodes.size() == 1) {
				return getSingleAssignNodeOfType(
						conditionalAssignContentNodes.get(0), type, checkSubQuery);				
			}				
		}
		else if (holder.hasAssignContentNode()) {
			return getSingleAssignNodeOfType(
					holder.getAssignContentNode(), type, checkSubQuery);
		}
		return null;
	}

	private static ELNode getSingleAssignNodeOfType(AssignContentNode assignContentNode, 
			ELNodeType type, boolean checkSubQuery) {
		// The expression must reduce, after unwrapping, to a node of the requested type; otherwise
		// the result is null.
		if (assignContentNode.hasExpressionNode()) {
			ELNode elNode = assignContentNode.getExpressionNode().getELNode();
			if (MaplangModelUtils.isSingleChildOfType(elNode, type)) {
				return MaplangModelUtils.getSingleChildOfType(elNode, type);				
			}						
		}
		else if (checkSubQuery && assignContentNode.hasSubQueryNode()) {
			QueryNode subQueryNode = assignContentNode.getSubQueryNode();
			return MaplangModelUtils.getSingleAssignNodeOfType(
					subQueryNode, type);			
		}
		return null;
	}
	
	/**
	 * A query qualifies only with exactly one select. The select is searched with subquery
	 * following off, so a subquery nested inside a subquery is not entered.
	 */
	private static ELNode getSingleAssignNodeOfType(QueryNode queryNode, ELNodeType type) {
		if (queryNode.hasSelectNodes()) {
			List<SelectNode> selectNodes = queryNode.getSelectNodes();
			SelectNode selectNode = selectNodes.size() == 1 ? selectNodes.get(0) : null;
			if (selectNode != null) {
				return MaplangModelUtils.getSingleAssignNodeOfType(
						selectNode, type, false);				
			}
		}
		return null;
	}
	
	/**
	 * Returns null, not an empty list, when the iteration has no let nodes. Otherwise it keeps the
	 * variables whose `isLet()` is true and casts them.
	 */
	public static List<LetNode> getLetNodes(IterationNode iterNode) {
		if (iterNode.hasLetNodes()) {
			return iterNode.getVarNodes().stream().filter(v -> v.isLet()).map(v -> (LetNode)v).collect(Collectors.toList());					
		}
		return null;
	}
	
	/**
	 * Same as the iteration overload, applied to a group-by's variables; it also returns null when
	 * there are none.
	 */
	public static List<LetNode> getLetNodes(GroupByNode groupByNode) {
		if (groupByNode.hasLetNodes()) {
			return groupByNode.getVarNodes().stream().filter(v -> v.isLet()).map(v -> (LetNode)v).collect(Collectors.toList());					
		}
		return null;
	}
}
