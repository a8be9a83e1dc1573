/*
 * Renders MQL and fragment model nodes back to text while tracking, in the shared
 * VirtualFragmentPrinterContext, the kind of node being printed. Each overridden toString pushes a
 * context for its node kind, hands rendering to the parent printer, then pops that same context,
 * so nested calls read the innermost kind through getCurrentContext. The expression renderer uses
 * that context to spot a parameterized expression call that is a conditional branch's value and
 * whose own content has conditions; it then pushes CONDITIONAL_PARAM_EXPR instead of EXPR. Array
 * simplicity checks also treat any parameterized expression call as complex.
 */
package org.talend.transform.dsql.map.services.fragments.virtual;

import java.util.List;

import org.talend.maplang.el.parser.model.BaseBooleanExprModelVisitor;
import org.talend.maplang.el.parser.model.BaseExprModelVisitor;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ExprModelVisitor;
import org.talend.maplang.fragment.parser.model.ParameterizedWithContentNode;
import org.talend.maplang.mql.interpreter.expr.MqlParameterizedWithCallNode;
import org.talend.maplang.mql.interpreter.expr.SubQueryELNode;
import org.talend.maplang.mql.parser.MqlConstants;
import org.talend.maplang.mql.parser.model.ArrayItemNode;
import org.talend.maplang.mql.parser.model.ArrayNode;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.BlockNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignHolder;
import org.talend.maplang.mql.parser.model.ExpressionNode;
import org.talend.maplang.mql.parser.model.MultiConditionAssignContentNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.fragments.virtual.VirtualFragmentPrinterContext.PrintContext;

public class VirtualFragmentPrinter extends AbstractVirtualFragmentPrinter {

	/**
	 * Shared context stack; every enterCtx here is paired with an exitCtx of the same value, and
	 * the context throws on a mismatched exit.
	 */
	private VirtualFragmentPrinterContext printerContext;
	
	/**
	 * Used only to look up parameterized expression content by call name.
	 */
	private DsqlMapServices dsqlMapServices;

	public VirtualFragmentPrinter(DsqlMapServices dsqlMapServices, VirtualFragmentPrinterContext printerContext, boolean pretty, String tab, boolean readableExpressions) {
		super(pretty, tab, readableExpressions);
		this.dsqlMapServices = dsqlMapServices;
		this.printerContext = printerContext;
	}
	
	/**
	 * EXPAND_PARAM_EXPR is pushed for the whole rendering, so nested renderers see it below any
	 * contexts they push themselves.
	 */
	public void exportAsString(StringBuilder buf, ParameterizedWithContentNode paramWithNode, int indent) {
		enterCtx(PrintContext.EXPAND_PARAM_EXPR);
		toString(buf, paramWithNode, indent);
		exitCtx(PrintContext.EXPAND_PARAM_EXPR);
	}
	
	@Override
	public void toString(StringBuilder buf, ELNode node) {
		super.toString(buf, node);
	}
	
	@Override
	protected void toString(StringBuilder buf, BlockNode blockNode, int indentation) {
		enterCtx(PrintContext.BLOCK);
		super.toString(buf, blockNode, indentation);
		exitCtx(PrintContext.BLOCK);
	}
	
	@Override
	protected void toString(StringBuilder buf, QueryNode queryNode) {
		enterCtx(PrintContext.QUERY);
		super.toString(buf, queryNode);
		exitCtx(PrintContext.QUERY);
	}
	
	@Override
	protected void toString(StringBuilder buf, QueryNode queryNode, boolean subQuery, int indentation) {
		enterCtx(PrintContext.QUERY);
		super.toString(buf, queryNode, subQuery, indentation);
		exitCtx(PrintContext.QUERY);
	}
	
	@Override
	protected boolean hasOnlySimpleExpressions(ArrayNode arrayNode) {
		// Starts from the parent's verdict and, when it says simple, visits each item's expression
		// for parameterized calls; the first call found makes the array complex and stops the
		// loop. For [a, p()] where p() is such a call, item a is visited, found call-free and
		// tagged, then p() makes the result false; on a later check a is skipped by its tag.
		boolean simple = super.hasOnlySimpleExpressions(arrayNode);
		if (simple) {
			// if no parameterized expression call is present in the array, then consider it simple, otherwise consider it complex
			// keep also the information within the node that we have the check for the property
			for (ArrayItemNode itemNode : arrayNode.getItemNodes()) {
				ELNode exprNode = itemNode.getAssignContentNode().getExpressionNode().getELNode();
				if (exprNode.hasTag("noParamWithCall")) {
					continue;
				}
				// Single-element arrays let the anonymous visitor record results, since captured
				// locals must be effectively final.
				boolean[] paramExprCallNodes = new boolean[1];
				// Calls inside a subquery are not visited here, so an item with a subquery is never
				// tagged.
				boolean[] subQueryNodes = new boolean[1];
				BaseBooleanExprModelVisitor paramExprCallVisitor = new BaseBooleanExprModelVisitor(BaseExprModelVisitor.ConditionalExprVisitPolicy.ALL) {
					
					@Override
					public Boolean visitExternal(ELNode externalNode) {
						if (externalNode instanceof MqlParameterizedWithCallNode) {
							paramExprCallNodes[0] = true;
						} else if (externalNode instanceof SubQueryELNode) {
							subQueryNodes[0] = true;
						}
						// Continues the default traversal so nested external nodes are reached
						// too.
						return super.visitExternal(externalNode);
					}
				};
				exprNode.accept((ExprModelVisitor) paramExprCallVisitor);
				if (paramExprCallNodes[0]) {
					simple = false;
					break;
				}
				// An untagged item holding a subquery is visited again on every check.
				if (!subQueryNodes[0]) {
					exprNode.addTag("noParamWithCall");
				}
			}
		}
		return simple;
	}
	
	@Override
	protected void toString(StringBuilder buf, ArrayNode arrayNode, int indentation) {
		enterCtx(PrintContext.ARRAY);
		super.toString(buf, arrayNode, indentation);
		exitCtx(PrintContext.ARRAY);
	}
	
	@Override
	protected void toString(StringBuilder buf, ExpressionNode expressionNode, int indentation) {
		// Set only when the innermost context is CONDITIONAL_EXPR, the expression is a
		// parameterized call, and that call's registered content has conditional assignments. For
		// a branch `if (c) p()` whose p content is `if (x) 1 else 2`, CONDITIONAL_PARAM_EXPR is
		// pushed; an unknown name keeps EXPR.
		boolean needCurlyBrackets = false;
		ELNode exprNode = expressionNode.getELNode();
		// hasCurrentContext is checked first because peeking an empty stack throws.
		if (hasCurrentContext() && getCurrentContext() == PrintContext.CONDITIONAL_EXPR && isParamExprCall(exprNode)) {
			String paramExprName = getParamExprCallName(exprNode);
			if (dsqlMapServices.getDsqlParameterizedExpressions().hasParamExprContent(paramExprName)) {
				ParameterizedWithContentNode paramExprContent = dsqlMapServices.getDsqlParameterizedExpressions().getParamExprContent(paramExprName);
				if (paramExprContent.hasConditionalAssignContentNodes()) {
					needCurlyBrackets = true;
				}
			}
		}
		// The same flag chooses both the push and the pop, keeping them paired.
		if (needCurlyBrackets) {
			enterCtx(PrintContext.CONDITIONAL_PARAM_EXPR);
		}
		else {
			enterCtx(PrintContext.EXPR);
		}
		super.toString(buf, expressionNode, indentation);
		if (needCurlyBrackets) {
			exitCtx(PrintContext.CONDITIONAL_PARAM_EXPR);
		}
		else {
			exitCtx(PrintContext.EXPR);
		}
	}
	
	/**
	 * Unwraps any chain of single-child root nodes before testing the node type; a root with
	 * several children is not a call.
	 */
	private boolean isParamExprCall(ELNode node) {
		if (node instanceof MqlParameterizedWithCallNode) {
			return true;
		}
		if (node.isRoot() && node.hasSingleChild()) {
			// consider the root as empty, skip it
			return isParamExprCall(node.getChild(0));
		}
		else {
			return false;
		}
	}
	
	/**
	 * Unwraps one single-child root level only; returns null when no call is found, so callers
	 * check isParamExprCall first.
	 */
	private String getParamExprCallName(ELNode node) {
		MqlParameterizedWithCallNode paramExprCallNode = null;
		if (node instanceof MqlParameterizedWithCallNode) {
			paramExprCallNode = (MqlParameterizedWithCallNode)node;
		}
		else if (node.isRoot() && node.hasSingleChild() && node.getChild(0) instanceof MqlParameterizedWithCallNode) {
			// consider the root as empty, skip it
			paramExprCallNode = (MqlParameterizedWithCallNode)node.getChild(0);
		}
		return paramExprCallNode != null ? paramExprCallNode.getName() : null;
	}
	
	@Override
	protected void toString(StringBuilder buf, ConditionalAssignContentNode condAssignContentNode, int indentation) {
		// Only nodes with a condition get CONDITIONAL_EXPR; hasConditionNode is asked again after
		// rendering and must give the same answer for the pop to match.
		if (condAssignContentNode.hasConditionNode()) {
			enterCtx(PrintContext.CONDITIONAL_EXPR);
		}
		super.toString(buf, condAssignContentNode, indentation);
		if (condAssignContentNode.hasConditionNode()) {
			exitCtx(PrintContext.CONDITIONAL_EXPR);
		}
	}
	
	/**
	 * Renders the if/elseif chain, then the default assignment as the else part. The default is
	 * wrapped in CONDITIONAL_EXPR only when conditions precede it; a holder with only a default
	 * renders it bare in the enclosing context. Two conditions plus a default give "if (c1) a
	 * elseif (c2) b else d".
	 */
	protected void toString(StringBuilder buf, ConditionalAssignHolder condAssignHolder, int indentation) {
		boolean withConditions = false;
		if (condAssignHolder.hasConditionalAssignContentNodes()) {
			withConditions = true;
			toString(buf, condAssignHolder.getConditionalAssignContentNodes(), indentation);
		}
		if (condAssignHolder.hasAssignContentNode()) {
			// else part to render
			if (withConditions) {
				space(buf);
				appendToken(buf, MqlConstants.ELSE);
				space(buf);
			}
			AssignContentNode assignContentNode = condAssignHolder.getAssignContentNode();
			if (withConditions) {
				enterCtx(PrintContext.CONDITIONAL_EXPR);
			}
			toString(buf, assignContentNode, indentation);
			if (withConditions) {
				exitCtx(PrintContext.CONDITIONAL_EXPR);
			}
		}
	}
	
	/**
	 * The first item opens with IF and later ones with ELSEIF; an empty list writes nothing. Each
	 * condition is rendered outside CONDITIONAL_EXPR, only the assigned value inside it.
	 */
	protected void toString(StringBuilder buf, List<ConditionalAssignContentNode> condAssignNodeList, int indentation) {
		boolean first = true;
		for (ConditionalAssignContentNode condAssignContentNode : condAssignNodeList) {
			if (first) {
				appendToken(buf, MqlConstants.IF);
			} else {
				space(buf);
				appendToken(buf, MqlConstants.ELSEIF);
			}
			space(buf);
			appendToken(buf, "(");
			toString(buf,condAssignContentNode.getConditionNode());
			appendToken(buf, ")");
			space(buf);
			enterCtx(PrintContext.CONDITIONAL_EXPR);
			// The cast picks the AssignContentNode overload at compile time instead of the
			// ConditionalAssignContentNode override above.
			toString(buf,(AssignContentNode)condAssignContentNode, indentation);
			exitCtx(PrintContext.CONDITIONAL_EXPR);
			
			first = false;
		}
	}

	/**
	 * Render a multi condition assignment node
	 * 
	 * @param buf
	 * @param multiCondAssignContentNode
	 * @param indentation
	 */
	@Override
	protected void toString(StringBuilder buf, MultiConditionAssignContentNode multiCondAssignContentNode, int indentation) {
		// Same rendering as the ConditionalAssignHolder version: conditional chain, then an else
		// part wrapped in CONDITIONAL_EXPR only when conditions were written.
		boolean withConditions = false;
		if (multiCondAssignContentNode.hasConditionalAssignContentNodes()) {
			withConditions = true;
			toString(buf, multiCondAssignContentNode.getConditionalAssignContentNodes(), indentation);
		}
		if (multiCondAssignContentNode.hasAssignContentNode()) {
			// else part to render
			if (withConditions) {
				space(buf);
				appendToken(buf, MqlConstants.ELSE);
				space(buf);
			}
			AssignContentNode assignContentNode = multiCondAssignContentNode.getAssignContentNode();
			if (withConditions) {
				enterCtx(PrintContext.CONDITIONAL_EXPR);
			}
			toString(buf, assignContentNode, indentation);
			if (withConditions) {
				exitCtx(PrintContext.CONDITIONAL_EXPR);
			}
		}
	}
	
	/**
	 * These four delegates route every push, peek and pop to the single printerContext instance
	 * given at construction.
	 */
	protected void enterCtx(PrintContext context) {
		printerContext.enterCtx(context);
	}
	
	protected boolean hasCurrentContext() {
		return printerContext.hasCurrentContext();
	}
	
	protected PrintContext getCurrentContext() {
		return printerContext.getCurrentContext();
	}
	
	protected void exitCtx(PrintContext context) {
		printerContext.exitCtx(context);
	}
	
}
