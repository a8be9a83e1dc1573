// Stand-in for the DSQL language library (not served): the parsed DSQL fragment of one output element, of one of the fragment types.
package org.talend.maplang.fragment.parser.model;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.fragment.parser.FragmentParserInfo;
import org.talend.maplang.mql.parser.model.AbstractVariableNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.QueryNode;

public class FragmentNode {

	public enum Type {
		/** empty, or comments only */
		NONE,
		/** LET/SET declarations only */
		VARIABLES_DEFINITION,
		/** FROM ... SELECT ... */
		FULL_QUERY,
		/** FROM ... without SELECT: the children of the element give the content */
		PARTIAL_QUERY,
		/** IF (condition) FROM ... or ELSE FROM ... */
		CONDITIONAL_PARTIAL_QUERY,
		/** a content: expression, block, array, sub-query, or IF/ELSEIF/ELSE branches of contents */
		FULL_EXPRESSION,
		/** IF (condition) or ELSE alone: the children of the element give the content */
		PARTIAL_CONDITIONAL_EXPRESSION
	}

	private Type type = Type.NONE;
	private QueryNode queryNode;
	private PartialQueryNode partialQueryNode;
	private ConditionalPartialQueryNode conditionalPartialQueryNode;
	private FragmentExpressionNode fragmentExpressionNode;
	private ConditionalAssignContentNode conditionalContentNode;
	private final List<AbstractVariableNode> variableNodes = new ArrayList<>();
	private Range range;
	private Range fragmentRange;
	private DslContent dslContent;
	private FragmentParserInfo parserInfo;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public QueryNode getQueryNode() {
		return queryNode;
	}

	public void setQueryNode(QueryNode queryNode) {
		this.queryNode = queryNode;
	}

	public boolean hasQueryNode() {
		return queryNode != null;
	}

	public PartialQueryNode getPartialQueryNode() {
		return partialQueryNode;
	}

	public void setPartialQueryNode(PartialQueryNode partialQueryNode) {
		this.partialQueryNode = partialQueryNode;
	}

	public ConditionalPartialQueryNode getConditionalPartialQueryNode() {
		return conditionalPartialQueryNode;
	}

	public void setConditionalPartialQueryNode(ConditionalPartialQueryNode conditionalPartialQueryNode) {
		this.conditionalPartialQueryNode = conditionalPartialQueryNode;
	}

	public FragmentExpressionNode getFragmentExpressionNode() {
		return fragmentExpressionNode;
	}

	public void setFragmentExpressionNode(FragmentExpressionNode fragmentExpressionNode) {
		this.fragmentExpressionNode = fragmentExpressionNode;
	}

	public boolean hasFragmentExpressionNode() {
		return fragmentExpressionNode != null;
	}

	/** The IF (condition) or ELSE of a PARTIAL_CONDITIONAL_EXPRESSION fragment. */
	public ConditionalAssignContentNode getConditionalContentNode() {
		return conditionalContentNode;
	}

	public void setConditionalContentNode(ConditionalAssignContentNode conditionalContentNode) {
		this.conditionalContentNode = conditionalContentNode;
	}

	/** The LET/SET declarations written ahead of the fragment's content. */
	public List<AbstractVariableNode> getVariableNodes() {
		return variableNodes;
	}

	public boolean hasVariableNodes() {
		return !variableNodes.isEmpty();
	}

	/** The range of the whole fragment, declarations included. */
	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	/** The range of the fragment after its declarations. */
	public Range getFragmentRange() {
		return fragmentRange;
	}

	public void setFragmentRange(Range fragmentRange) {
		this.fragmentRange = fragmentRange;
	}

	public DslContent getDslContent() {
		return dslContent;
	}

	public void setDslContent(DslContent dslContent) {
		this.dslContent = dslContent;
	}

	public FragmentParserInfo getParserInfo() {
		return parserInfo;
	}

	public void setParserInfo(FragmentParserInfo parserInfo) {
		this.parserInfo = parserInfo;
	}

	public void accept(FragmentNodeVisitor visitor) {
		visitor.setDslContent(dslContent);
		visitor.visitFragmentNode(this);
	}
}
