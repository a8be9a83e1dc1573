/*
 * Turns an output map element's value expression into a DSQL LET variable and points the element's
 * assignment at that variable. variableNode first resolves the loop context the element belongs to
 * and builds a variable name from the element's path. If a LET with that name already exists in
 * that context, it returns the name unchanged. Otherwise it adds the LET, either to the innermost
 * FROM/UNNEST or, when the context has a group alias, to the GROUP BY. It then replaces the
 * matching assignment in the current SELECT block with a reference to the variable, changing the
 * query model in place.
 */
package org.talend.transform.map.dsqlgen;

import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.expr.ExprUtils;
import com.valtano.transform.map.MapElemNode;

import java.util.List;

import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.mql.parser.model.AssignContentNode;
import org.talend.maplang.mql.parser.model.AssignNode;
import org.talend.maplang.mql.parser.model.BlockNode;
import org.talend.maplang.mql.parser.model.ExpressionNode;
import org.talend.maplang.mql.parser.model.FromNode;
import org.talend.maplang.mql.parser.model.GroupByNode;
import org.talend.maplang.mql.parser.model.LetNode;
import org.talend.maplang.mql.parser.model.NestedIterationNode;
import org.talend.maplang.mql.parser.model.QueryNode;
import org.talend.maplang.mql.parser.model.SelectNode;
import org.talend.transform.dsql.common.MaplangModelUtils;

public class DSQLVariableGenerator extends DSQLGeneratorBase {

	public DSQLVariableGenerator(final DSQLGeneratorContext genContext) {
		super(genContext);
	}

	/**
	 * Returns the variable name, or null when neither an enclosing loop context nor a current loop
	 * context can be found.
	 */
	public String variableNode(final MapElemNode referencedOutputMapElem, final DSQLExpressionGenerator elGen) {
		final DSQLLoopContext dsqlLoopContext = getMapElemLoopContext(referencedOutputMapElem, elGen);
		if (dsqlLoopContext == null) {
			return null;
		}

		String outputMapElemPath = referencedOutputMapElem.getIdentifyingPath();

		// Only the leading slash is dropped and the remaining ones become underscores. For
		// example, "/a/b/c" becomes "a_b_c", and the name is then derived from "output_a_b_c".
		outputMapElemPath = outputMapElemPath.replaceFirst("/", "").replace("/", "_");
		final String dsqlVarName = elGen.toDSQLVarName("output_" + outputMapElemPath);
		// An existing LET with this name means repeated calls for the same element reuse it
		// instead of adding a duplicate.
		if (hasVariableNode(dsqlVarName, dsqlLoopContext)) {
			return dsqlVarName;
		}

		// Change expression node into "LET VARIABLE=___" node

		final ExprNode valueExpr = referencedOutputMapElem.getExpr(6);
		addVariableNode(dsqlVarName, elGen.elNodeFrom(valueExpr), dsqlLoopContext);

		// Note : The original assignment expression will be changed here
		ExpressionNode rightOperandExpr = new ExpressionNode();
		rightOperandExpr.setELNode(new ELNode(ELNodeType.VARIABLE, dsqlVarName));
		replaceAssignmentExpr(referencedOutputMapElem, rightOperandExpr);

		return dsqlVarName;
	}

	/**
	 * A primitive element whose maximum occurrence is -1 or above 1 loops by itself, so its
	 * enclosing loop is searched from its parent. If the enclosing loop element is an ancestor of
	 * the current output loop element, it is used; otherwise the current loop element is used.
	 * When no enclosing expression or matching context is found, the current loop context is
	 * returned.
	 */
	private DSQLLoopContext getMapElemLoopContext(final MapElemNode outMapElemNode, DSQLExpressionGenerator elGen) {
		boolean isPrimitiveLooping = outMapElemNode.isPrimitive()
				&& (outMapElemNode.getOccurMaxTimes() == -1 || outMapElemNode.getOccurMaxTimes() > 1);
		ExprNode enclosingLoopExpr = null;
		if (isPrimitiveLooping && outMapElemNode.getParentBaseNode() != null) {
			enclosingLoopExpr = ((MapElemNode) outMapElemNode.getParentBaseNode()).findEnclosingExpr(0);
		} else {
			enclosingLoopExpr = outMapElemNode.findEnclosingExpr(0);
		}
		DSQLLoopContext dsqlLoopContext = null;
		if (enclosingLoopExpr != null) {
			final MapElemNode loopingMapElem = ExprUtils.getLoopingMapElem(enclosingLoopExpr);
			// Ensure the loop context is the right context for the value expression
			MapElemNode outMapElement = null;
			MapElemNode currentLoopElem = elGen.currentLoopContext().getOutMapElem();
			final MapElemNode enclosingLoopElem = (MapElemNode) enclosingLoopExpr.getEnclosingNode();
			if (enclosingLoopElem.isAncestorOf(currentLoopElem)) {
				outMapElement = enclosingLoopElem;
			} else {
				outMapElement = currentLoopElem;
			}
			dsqlLoopContext = getDSQLLoopContext(loopingMapElem, outMapElement);
		}
		return dsqlLoopContext != null ? dsqlLoopContext : currentLoopContext();
	}

	private boolean hasVariableNode(final String variableName, final DSQLLoopContext loopContext) {
		List<LetNode> variableNodes;
		// With a group alias, variables are looked up among the GROUP BY's LET nodes; otherwise
		// among those of the context's FROM/UNNEST node. A null list counts as not found.
		if (loopContext.getGroupAs() == null) {
			variableNodes = MaplangModelUtils.getLetNodes(loopContext.getFromOrUnnest());
		} else {
			FromNode from = (FromNode) loopContext.getFromOrUnnest();
			GroupByNode groupBy = from.getGroupByNode();
			variableNodes = MaplangModelUtils.getLetNodes(groupBy);
		}
		return variableNodes == null ? false
				: variableNodes.stream().anyMatch(setNode -> setNode.getVariable().equals(variableName));
	}

	private void addVariableNode(final String variableName, final ELNode exprElNode, final DSQLLoopContext loopContext) {
		final LetNode letNode = new LetNode();
		letNode.setVariable(variableName);
		letNode.setELNode(exprElNode);

		if (loopContext.getGroupAs() == null) {
			getDeepestFromOrUnnest(loopContext.getFromOrUnnest()).addLetNode(letNode);
		} else {
			// When grouped, the context's node is cast to a FromNode to reach its GROUP BY.
			FromNode from = (FromNode) loopContext.getFromOrUnnest();
			GroupByNode groupBy = from.getGroupByNode();
			groupBy.addLetNode(letNode);
		}
	}

	/**
	 * Follows nested UNNEST links recursively and returns the first node that has no further
	 * UNNEST.
	 */
	private NestedIterationNode getDeepestFromOrUnnest(final NestedIterationNode fromOrUnnest) {
		if (fromOrUnnest.hasUnnestNode()) {
			return getDeepestFromOrUnnest(fromOrUnnest.getUnnestNode());
		}
		return fromOrUnnest;
	}

	/**
	 * Does nothing if the element's SELECT has no block. Only the first assignment whose target
	 * field name equals the element's name is replaced, and its new expression is also recorded as
	 * the element's DSQL value.
	 */
	private void replaceAssignmentExpr(MapElemNode outputMapElem, ExpressionNode exprNode) {
		DSQLQueryContext queryContext = getQueryContextFor(currentQueryContext(), outputMapElem);
		QueryNode query = queryContext.getQuery();
		SelectNode select = curSelectOf(query);
		BlockNode block = getBlockNode(select);
		if (block == null) {
			return;
		}
		List<AssignNode> assignNodes = block.getAssignNodes();
		for (AssignNode assignNode : assignNodes) {
			if (assignNode.getTargetFieldName().equals(outputMapElem.getName())) {
				AssignContentNode assignContentNode = assignNode.getAssignContentNode();
				assignContentNode.setExpressionNode(exprNode);
				putDSQLValue(outputMapElem, new DSQLValueHolder(exprNode));
				break;
			}
		}
	}
}
