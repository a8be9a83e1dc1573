// Stand-in for the DSQL language library (not served): prints a query syntax tree back to DSQL text that parses to the same tree; pretty puts each clause and block
// entry on its own line. The protected toString methods print one kind of node each, for subclasses to change.
package org.talend.maplang.mql.parser.model;

import java.util.List;

import org.talend.maplang.el.parser.CustomOperators;
import org.talend.maplang.el.parser.DslEscapeUtils;
import org.talend.maplang.el.parser.model.DefaultELNodePrinter;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.el.parser.model.ELNodeType;
import org.talend.maplang.el.parser.model.ELNodePrinter;
import org.talend.maplang.mql.parser.MqlConstants;

public class MqlScriptExporter {

	protected final boolean pretty;
	protected final String tab;
	protected final boolean readableExpressions;
	private ELNodePrinter elNodePrinter;
	private CustomOperators customOperators;

	public MqlScriptExporter() {
		this(false);
	}

	public MqlScriptExporter(boolean pretty) {
		this(pretty, "\t");
	}

	public MqlScriptExporter(boolean pretty, String tab) {
		this(pretty, tab, false);
	}

	public MqlScriptExporter(boolean pretty, String tab, boolean readableExpressions) {
		this.pretty = pretty;
		this.tab = tab;
		this.readableExpressions = readableExpressions;
		this.elNodePrinter = new DefaultELNodePrinter(new DefaultExternalNodePrinter(tab, this), tab, pretty);
	}

	public void setCustomOperators(CustomOperators customOperators) {
		this.customOperators = customOperators;
		elNodePrinter.setCustomOperators(customOperators);
	}

	public CustomOperators getCustomOperators() {
		return customOperators;
	}

	public void setELNodePrinter(ELNodePrinter elNodePrinter) {
		this.elNodePrinter = elNodePrinter;
		if (customOperators != null) {
			elNodePrinter.setCustomOperators(customOperators);
		}
	}

	public ELNodePrinter getElNodePrinter() {
		return elNodePrinter;
	}

	public String exportAsString(ScriptNode scriptNode) {
		StringBuilder buf = new StringBuilder();
		if (scriptNode.getQueryNode() != null) {
			toString(buf, scriptNode.getQueryNode());
		}
		return buf.toString();
	}

	public String exportAsString(QueryNode queryNode) {
		StringBuilder buf = new StringBuilder();
		toString(buf, queryNode);
		return buf.toString();
	}

	// ------------------------------------------------------------ layout

	protected void appendToken(StringBuilder buf, String token) {
		buf.append(token);
	}

	protected void space(StringBuilder buf) {
		buf.append(' ');
	}

	protected void comma(StringBuilder buf) {
		buf.append(',');
	}

	/** A line break when pretty, else a blank. */
	protected void newLine(StringBuilder buf) {
		if (pretty) {
			buf.append('\n');
		} else if (buf.length() > 0 && buf.charAt(buf.length() - 1) != ' ') {
			buf.append(' ');
		}
	}

	protected void indent(StringBuilder buf, int indentation) {
		if (pretty) {
			for (int i = 0; i < indentation; i++) {
				buf.append(tab);
			}
		}
	}

	/** A new line at the indentation (pretty) or a blank. */
	protected void nextLine(StringBuilder buf, int indentation) {
		newLine(buf);
		indent(buf, indentation);
	}

	// ------------------------------------------------------------ expressions

	public void toString(StringBuilder buf, ELNode node) {
		toString(buf, node, 0);
	}

	protected void toString(StringBuilder buf, ELNode node, int indentation) {
		if (node != null) {
			elNodePrinter.prettyPrint(buf, node, indentation);
		}
	}

	protected void toString(StringBuilder buf, WithELNode node, String keyword, int indentation) {
		appendToken(buf, keyword);
		space(buf);
		toString(buf, node.getELNode(), indentation);
	}

	// ------------------------------------------------------------ queries

	protected void toString(StringBuilder buf, QueryNode queryNode) {
		toString(buf, queryNode, false, 0);
	}

	protected void toString(StringBuilder buf, QueryNode queryNode, int indentation) {
		toString(buf, queryNode, false, indentation);
	}

	protected void toString(StringBuilder buf, QueryNode queryNode, boolean subQuery, int indentation) {
		if (subQuery) {
			appendToken(buf, "(");
			if (pretty) {
				newLine(buf);
				indentation++;
				indent(buf, indentation);
			}
		}
		declarationsToString(buf, queryNode, indentation);
		boolean first = true;
		for (SelectNode select : queryNode.getSelectNodes()) {
			if (!first) {
				nextLine(buf, indentation);
				appendToken(buf, MqlConstants.UNION_ALL);
				nextLine(buf, indentation);
			}
			toString(buf, select, indentation);
			first = false;
		}
		if (subQuery) {
			if (pretty) {
				newLine(buf);
				indent(buf, indentation - 1);
			}
			appendToken(buf, ")");
		}
	}

	protected void declarationsToString(StringBuilder buf, AbstractQueryNode queryNode, int indentation) {
		for (AbstractMqlNode varNode : queryNode.getVarNodes()) {
			varNodeToString(buf, varNode, indentation);
			nextLine(buf, indentation);
		}
		for (ParameterizedWithNode paramWith : queryNode.getParameterizedWithNodes()) {
			toString(buf, paramWith, indentation);
			nextLine(buf, indentation);
		}
	}

	protected void varNodeToString(StringBuilder buf, AbstractMqlNode varNode, int indentation) {
		if (varNode instanceof WithNode) {
			toString(buf, (WithNode) varNode, indentation);
		} else if (varNode instanceof AbstractVariableNode) {
			toString(buf, (AbstractVariableNode) varNode, indentation);
		}
	}

	protected void varNodesToString(StringBuilder buf, List<? extends AbstractMqlNode> varNodes, int indentation) {
		for (AbstractMqlNode varNode : varNodes) {
			indent(buf, indentation);
			varNodeToString(buf, varNode, indentation);
			newLine(buf);
		}
	}

	protected void toString(StringBuilder buf, AbstractVariableNode node, int indentation) {
		appendToken(buf, node.getImage());
		space(buf);
		if (node instanceof SetNode && ((SetNode) node).getHpathNodeWithPredicates() != null) {
			toString(buf, ((SetNode) node).getHpathNodeWithPredicates(), indentation);
		} else {
			appendToken(buf, node.getVariable());
		}
		appendToken(buf, " = ");
		toString(buf, node.getELNode(), indentation);
	}

	protected void toString(StringBuilder buf, IndexVariableNode node) {
		space(buf);
		appendToken(buf, MqlConstants.INDEX);
		space(buf);
		appendToken(buf, node.getVariable());
		if (node.getELNode() != null) {
			space(buf);
			appendToken(buf, MqlConstants.FROM);
			space(buf);
			toString(buf, node.getELNode());
		}
	}

	protected void toString(StringBuilder buf, WithNode node, int indentation) {
		appendToken(buf, MqlConstants.WITH);
		space(buf);
		appendToken(buf, node.getVariable());
		appendToken(buf, " = ");
		toString(buf, (ConditionalAssignHolder) node, indentation);
	}

	protected void toString(StringBuilder buf, ParameterizedWithNode node, int indentation) {
		appendToken(buf, MqlConstants.WITH);
		space(buf);
		appendToken(buf, node.getName());
		appendToken(buf, "(" + String.join(", ", node.getParameters()) + ")");
		appendToken(buf, " = ");
		toString(buf, (ConditionalAssignHolder) node, indentation);
	}

	protected void toString(StringBuilder buf, SelectNode select, int indentation) {
		if (select.hasFromNode()) {
			toString(buf, select.getFromNode(), indentation);
			orderLimitOffsetToString(buf, select.getOrderByNodes(), select.getLimitNode(), select.getOffsetNode(),
					indentation);
			nextLine(buf, indentation);
		}
		appendToken(buf, MqlConstants.SELECT);
		space(buf);
		if (select.isMapEntry()) {
			appendToken(buf, MqlConstants.ENTRY);
			space(buf);
		}
		toString(buf, (ConditionalAssignHolder) select, indentation);
	}

	protected void orderLimitOffsetToString(StringBuilder buf, List<OrderByNode> orderBys, LimitNode limit,
			OffsetNode offset, int indentation) {
		if (!orderBys.isEmpty()) {
			nextLine(buf, indentation);
			appendToken(buf, MqlConstants.ORDER_BY);
			space(buf);
			for (int i = 0; i < orderBys.size(); i++) {
				if (i > 0) {
					appendToken(buf, ", ");
				}
				toString(buf, orderBys.get(i).getELNode(), indentation);
				if (orderBys.get(i).isReversed()) {
					appendToken(buf, " " + MqlConstants.DESC);
				}
			}
		}
		if (limit != null) {
			nextLine(buf, indentation);
			toString(buf, limit, MqlConstants.LIMIT, indentation);
		}
		if (offset != null) {
			nextLine(buf, indentation);
			toString(buf, offset, MqlConstants.OFFSET, indentation);
		}
	}

	protected void aliasToString(StringBuilder buf, IterParam iterParam) {
		appendToken(buf, " " + MqlConstants.AS + " " + DslEscapeUtils.escapeFieldName(iterParam.getAlias()));
	}

	protected void aliasToString(StringBuilder buf, IterationNode node) {
		aliasToString(buf, node.getIterParam());
	}

	protected void iterParamsToString(StringBuilder buf, IterParam iterParam) {
		ELNode source = iterParam.getSourceNode();
		ELNode value = source != null && source.isRoot() && source.hasSingleChild() ? source.getFirstChild() : source;
		if (value != null && value.getType() == ELNodeType.FUNCTION_CALL && value.hasTag("to")) {
			toString(buf, value.getChild(0));
			appendToken(buf, " " + MqlConstants.TO + " ");
			toString(buf, value.getChild(1));
		} else {
			toString(buf, source);
		}
		if (iterParam.hasAlias()) {
			aliasToString(buf, iterParam);
		}
		if (iterParam.hasNext()) {
			appendToken(buf, ", ");
			iterParamsToString(buf, iterParam.next());
		}
	}

	protected void iterationTailToString(StringBuilder buf, IterationNode node, int indentation) {
		for (AbstractVariableNode variable : node.getVarNodes()) {
			nextLine(buf, indentation);
			toString(buf, variable, indentation);
		}
		if (node.hasWhereNode()) {
			nextLine(buf, indentation);
			toString(buf, node.getWhereNode(), indentation);
		}
	}

	protected void toString(StringBuilder buf, WhereNode whereNode, int indentation) {
		toString(buf, whereNode, MqlConstants.WHERE, indentation);
	}

	protected void nestedIterationToString(StringBuilder buf, NestedIterationNode node, String keyword, int indentation) {
		appendToken(buf, keyword);
		space(buf);
		iterParamsToString(buf, node.getIterParam());
		if (node.hasIndexVariableNode()) {
			toString(buf, node.getIndexVariableNode());
		}
		if (node.hasRecursionNode()) {
			RecursionNode recursion = node.getRecursionNode();
			appendToken(buf, " " + MqlConstants.RECURSIVE_ON + " " + recursion.getSourceHPath());
			if (recursion.hasDepthVariable()) {
				appendToken(buf, " " + MqlConstants.DEPTH + " " + recursion.getDepthVariable());
			}
			if (recursion.hasParentVariable()) {
				appendToken(buf, " " + MqlConstants.PARENT + " " + recursion.getParentVariable());
			}
		}
		iterationTailToString(buf, node, indentation);
	}

	protected void toString(StringBuilder buf, FromNode from, int indentation) {
		nestedIterationToString(buf, from, MqlConstants.FROM, indentation);
		NestedIterationNode level = from;
		while (level.hasUnnestNode()) {
			level = level.getUnnestNode();
			nextLine(buf, indentation);
			nestedIterationToString(buf, level, MqlConstants.UNNEST, indentation);
		}
		if (from.hasJoinNode()) {
			nextLine(buf, indentation);
			JoinNode join = from.getJoinNode();
			appendToken(buf, join.isLeftOuter() ? MqlConstants.LEFT_OUTER_JOIN : MqlConstants.INNER_JOIN);
			space(buf);
			iterParamsToString(buf, join.getIterParam());
			if (join.hasIndexVariableNode()) {
				toString(buf, join.getIndexVariableNode());
			}
			space(buf);
			toString(buf, join.getJoinConditionNode(), MqlConstants.ON, indentation);
			iterationTailToString(buf, join, indentation);
		}
		if (from.hasGroupByNode()) {
			nextLine(buf, indentation);
			toString(buf, from.getGroupByNode(), indentation);
		}
	}

	protected void toString(StringBuilder buf, GroupByNode groupBy, int indentation) {
		appendToken(buf, MqlConstants.GROUP_BY);
		space(buf);
		List<GroupByKeyNode> keys = groupBy.getGroupByKeys();
		for (int i = 0; i < keys.size(); i++) {
			if (i > 0) {
				appendToken(buf, ", ");
			}
			toString(buf, keys.get(i).getELNode(), indentation);
			if (keys.get(i).hasAlias()) {
				appendToken(buf, " " + MqlConstants.AS + " " + DslEscapeUtils.escapeFieldName(keys.get(i).getAlias()));
			}
		}
		if (groupBy.hasGroupAs()) {
			appendToken(buf, " " + MqlConstants.GROUP_AS + " " + DslEscapeUtils.escapeFieldName(groupBy.getGroupAs()));
		}
		for (AbstractVariableNode varNode : groupBy.getVarNodes()) {
			nextLine(buf, indentation);
			toString(buf, varNode, indentation);
		}
		if (groupBy.hasHavingNode()) {
			nextLine(buf, indentation);
			toString(buf, groupBy.getHavingNode(), MqlConstants.HAVING, indentation);
		}
	}

	// ------------------------------------------------------------ contents

	/** IF (c) content ELSEIF (c) content ELSE content, or the content alone. */
	protected void toString(StringBuilder buf, ConditionalAssignHolder holder, int indentation) {
		boolean first = true;
		for (ConditionalAssignContentNode branch : holder.getConditionalAssignContentNodes()) {
			if (!first) {
				space(buf);
			}
			toString(buf, branch, indentation, first);
			first = false;
		}
		if (holder.hasAssignContentNode()) {
			if (!first) {
				appendToken(buf, " " + MqlConstants.ELSE + " ");
			}
			toString(buf, holder.getAssignContentNode(), indentation);
		}
	}

	protected void toString(StringBuilder buf, ConditionalAssignContentNode branch, int indentation) {
		toString(buf, branch, indentation, true);
	}

	private void toString(StringBuilder buf, ConditionalAssignContentNode branch, int indentation, boolean first) {
		if (branch.hasConditionNode()) {
			appendToken(buf, first ? MqlConstants.IF : MqlConstants.ELSEIF);
			appendToken(buf, " (");
			toString(buf, branch.getConditionNode(), indentation);
			appendToken(buf, ")");
		} else {
			appendToken(buf, MqlConstants.ELSE);
		}
		if (branch.isContentDefined()) {
			space(buf);
			toString(buf, (AssignContentNode) branch, indentation);
		}
	}

	protected void toString(StringBuilder buf, MultiConditionAssignContentNode multi, int indentation) {
		appendToken(buf, "{");
		space(buf);
		toString(buf, (ConditionalAssignHolder) multi, indentation);
		space(buf);
		appendToken(buf, "}");
	}

	protected void toString(StringBuilder buf, AssignContentNode content, int indentation) {
		if (content.hasExpressionNode()) {
			toString(buf, content.getExpressionNode(), indentation);
		} else if (content.hasBlockNode()) {
			toString(buf, content.getBlockNode(), indentation);
		} else if (content.hasArrayNode()) {
			toString(buf, content.getArrayNode(), indentation);
		} else if (content.hasSubQueryNode()) {
			toString(buf, content.getSubQueryNode(), true, indentation);
		} else if (content.hasMultiConditionAssignContentNode()) {
			toString(buf, content.getMultiCondAssignContentNode(), indentation);
		}
	}

	protected void toString(StringBuilder buf, ExpressionNode expressionNode, int indentation) {
		toString(buf, expressionNode.getELNode(), indentation);
	}

	protected void toString(StringBuilder buf, BlockNode block, int indentation) {
		appendToken(buf, "{");
		List<AbstractMqlNode> entries = block.getMqlNodes();
		for (int i = 0; i < entries.size(); i++) {
			nextLine(buf, indentation + 1);
			AbstractMqlNode entry = entries.get(i);
			if (entry instanceof AssignNode) {
				toString(buf, (AssignNode) entry, indentation + 1);
			} else {
				varNodeToString(buf, entry, indentation + 1);
			}
			if (i < entries.size() - 1) {
				comma(buf);
			}
		}
		nextLine(buf, indentation);
		appendToken(buf, "}");
	}

	protected void toString(StringBuilder buf, AssignNode assign, int indentation) {
		String name = assign.getTargetFieldName();
		appendToken(buf, DslEscapeUtils.isValidDsqlFieldName(name) ? name : "`" + name + "`");
		appendToken(buf, " = ");
		toString(buf, (ConditionalAssignHolder) assign, indentation);
	}

	/** True when every item is a plain expression: such arrays stay on one line. */
	protected boolean hasOnlySimpleExpressions(ArrayNode arrayNode) {
		for (ArrayItemNode item : arrayNode.getItemNodes()) {
			if (item.hasConditionalAssignContentNodes() || !item.hasAssignContentNode()
					|| !item.getAssignContentNode().hasExpressionNode()) {
				return false;
			}
		}
		return true;
	}

	protected void toString(StringBuilder buf, ArrayNode arrayNode, int indentation) {
		boolean simple = hasOnlySimpleExpressions(arrayNode) && arrayNode.getMergeType() == ArrayNode.MergeType.NONE;
		appendToken(buf, "[");
		List<ArrayItemNode> items = arrayNode.getItemNodes();
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				switch (arrayNode.getMergeType()) {
				case UNION_ALL:
					nextLine(buf, indentation + 1);
					appendToken(buf, MqlConstants.UNION_ALL);
					break;
				case UNION_ALL_ENTRY:
					nextLine(buf, indentation + 1);
					appendToken(buf, MqlConstants.UNION_ALL + " " + MqlConstants.ENTRY);
					break;
				default:
					comma(buf);
				}
			}
			if (simple) {
				if (i > 0) {
					space(buf);
				}
			} else {
				nextLine(buf, indentation + 1);
			}
			ArrayItemNode item = items.get(i);
			if (!item.hasConditionalAssignContentNodes() && item.hasAssignContentNode()
					&& item.getAssignContentNode().hasSubQueryNode()) {
				toString(buf, item.getAssignContentNode().getSubQueryNode(), false, indentation + 1);
			} else {
				toString(buf, (ConditionalAssignHolder) item, indentation + 1);
			}
		}
		if (!simple) {
			nextLine(buf, indentation);
		}
		appendToken(buf, "]");
	}
}
