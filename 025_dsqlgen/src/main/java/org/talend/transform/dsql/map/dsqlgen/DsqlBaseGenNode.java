/*
 * Builds DSQL script text for one element of a DSQLMap, optionally with its parsed fragment, and
 * writes it into a ScriptGenBuffer. Subclasses supply doGenerate, and generate wraps it with a
 * cancellation check and an optional buffer context. A caller sets the alternative index and size;
 * these decide whether a leading IF in a fragment or condition is rewritten to ELSEIF. Other
 * helpers group unrolled or split elements by their source array and print several nodes joined by
 * UNION ALL, either as a bracketed array or as a plain query sequence. They add SELECT or SELECT
 * ENTRY where a branch does not produce its own.
 */
package org.talend.transform.dsql.map.dsqlgen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.maplang.fragment.parser.model.ConditionalPartialQueryNode;
import org.talend.maplang.fragment.parser.model.FragmentExpressionNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.parser.MqlConstants;
import org.talend.maplang.mql.parser.model.ConditionType;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;
import org.talend.maplang.mql.parser.model.WithCondition;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemType;

public abstract class DsqlBaseGenNode {

	public enum UnionType {
		QUERY, ARRAY
	}

	public static final String EMPTY_ARRAY = "[]"; //$NON-NLS-1$
	public static final String SELECT = MqlConstants.SELECT;
	public static final String ENTRY = MqlConstants.ENTRY;
	public static final String LEFT_PAREN = "("; //$NON-NLS-1$
	public static final String RIGHT_PAREN = ")"; //$NON-NLS-1$
	public static final String LEFT_CURLY_BRACKET = "{"; //$NON-NLS-1$
	public static final String RIGHT_CURLY_BRACKET = "}"; //$NON-NLS-1$
	public static final String LEFT_SQ_BRACKET = "["; //$NON-NLS-1$
	public static final String RIGHT_SQ_BRACKET = "]"; //$NON-NLS-1$
	public static final String UNION_ALL = MqlConstants.UNION_ALL;
	/**
	 * The union keyword, a space, then the entry keyword; printUnionAllArray puts this between
	 * items when mapEntries is true.
	 */
	public static final String UNION_ALL_ENTRY = UNION_ALL + " " + ENTRY; //$NON-NLS-1$
	/**
	 * Written before the lone node when either union helper receives a single node.
	 */
	public static final String FROM_1_TO_1 = "FROM 1 TO 1"; //$NON-NLS-1$
	
	private IDsqlMapInfoProvider mapInfoProvider;
	private DsqlScriptGenConfig config;
	private DSQLMap dsqlMap;
	private DSQLMapElem mapElem;
	private FragmentNode fragmentNode;
	/**
	 * A value of -1 means the node is not in an alternative chain. With a size of 3 the indexes
	 * are 0, 1 and 2, and only 1 and 2 get the ELSEIF rewrite.
	 */
	private int alternativeIndex = -1;
	private int alternativeSize;
	/**
	 * Only stored and returned in this class.
	 */
	private boolean excludeCondition;
	
	/**
	 * These two names make the boolean arguments readable in calls to enterSubpart and to the
	 * multi-line generate helper.
	 */
	protected static final boolean NEW_LINE_AT_FIRST = true;
	protected static final boolean INDENT_IF_MULTI_LINE = true;

	/**
	 * Passes a null fragment node, so hasFragmentNode returns false and getFragmentType returns
	 * null for this node.
	 */
	protected DsqlBaseGenNode(IDsqlMapInfoProvider mapInfoProvider, DSQLMap dsqlMap, DSQLMapElem mapElem, DsqlScriptGenConfig config) {
		this(mapInfoProvider, dsqlMap, mapElem, null, config);
	}

	protected DsqlBaseGenNode(IDsqlMapInfoProvider mapInfoProvider, DSQLMap dsqlMap, DSQLMapElem mapElem, FragmentNode fragmentNode, DsqlScriptGenConfig config) {
		super();
		this.mapInfoProvider = mapInfoProvider;
		this.dsqlMap = dsqlMap;
		this.mapElem = mapElem;
		this.fragmentNode = fragmentNode;
		this.config = config;
	}
	
	protected IDsqlMapInfoProvider getDsqlMapInfoProvider() {
		return this.mapInfoProvider;
	}
	
	public boolean isAlternative() {
		if (this.alternativeIndex >= 0) {
			return true;
		}
		return false;
	}

	public boolean isFirstAlternative() {
		if (this.alternativeIndex == 0) {
			return true;
		}
		return false;
	}

	/**
	 * With the default index -1 and size 0 this also returns true, because -1 equals 0 - 1.
	 */
	public boolean isLastAlternative() {
		if (this.alternativeIndex == this.alternativeSize - 1) {
			return true;
		}
		return false;
	}
	
	public int getAlternativeIndex() {
		return alternativeIndex;
	}
	
	public void setAlternativeIndex(int alternativeIndex) {
		this.alternativeIndex = alternativeIndex;
	}
	
	public int getAlternativeSize() {
		return this.alternativeSize;
	}
	
	public void setAlternativeSize(int alternativeSize) {
		this.alternativeSize = alternativeSize;
	}

	public boolean isExcludeCondition() {
		return excludeCondition;
	}

	public void setExcludeCondition(boolean excludeCondition) {
		this.excludeCondition = excludeCondition;
	}

	protected DsqlScriptGenConfig getConfig() {
		return this.config;
	}
	
	protected boolean isPretty() {
		return this.config.isPretty();
	}
	
	protected String getTab() {
		return this.config.getTab();
	}
	
	protected DSQLMap getDsqlMap() {
		return this.dsqlMap;
	}
	
	protected DSQLMapElem getMapElem() {
		return this.mapElem;
	}
	
	protected boolean hasFragmentNode() {
		if (this.fragmentNode != null) {
			return true;
		}
		return false;
	}
	
	protected FragmentNode getFragmentNode() {
		return this.fragmentNode;
	}
	
	protected FragmentNode.Type getFragmentType() {
		return (this.fragmentNode != null) ? this.fragmentNode.getType() : null;
	}
	
	/**
	 * An ARRAY element starts as its own result. If the element is unrolled or split, its source
	 * array replaces that result. Any other element yields null.
	 */
	protected DSQLMapArray getUnrollSplitOriginalArray(DSQLMapElem mapElem) {
		DSQLMapArray originalArray = null;
		if (mapElem.getElemType() == DSQLMapElemType.ARRAY) {
			originalArray = (DSQLMapArray) mapElem;
		}
		if (mapElem.isUnrolledOrSplit()) {
			originalArray = mapElem.getUnrolledOrSplitFromElem();
		}
		return originalArray;
	}
	
	/**
	 * Nodes whose element has no original array are left out. Within a group, nodes keep their
	 * input order. The HashMap does not keep the order between groups.
	 */
	protected <T extends DsqlBaseGenNode> Map<DSQLMapArray, List<T>> groupUnrolledSplitGenNodes(List<T> genNodes) {
		Map<DSQLMapArray, List<T>> groups = new HashMap<DSQLMapArray, List<T>>();
		for (T genNode : genNodes) {
			DSQLMapElem mapElem = genNode.getMapElem();
			DSQLMapArray originalArray = getUnrollSplitOriginalArray(mapElem);
			if (originalArray != null) {
				List<T> group = groups.get(originalArray);
				if (group == null) {
					group = new ArrayList<T>();
					groups.put(originalArray, group);
				}
				group.add(genNode);
			}
		}
		return groups;
	}
	
	/**
	 * Expects a non-empty list, because get(0) throws on an empty one. A single split element that
	 * is not unrolled counts as no union.
	 */
	protected <T extends DsqlBaseGenNode> boolean isUnionContext(List<T> genNodes) {
		// More than one gen node -> there is a union
		if (genNodes.size() > 1)
			return true;
		
		// One gen node -> if it is an unroll, there is a union
		T genNode = genNodes.get(0);
		DSQLMapElem mapElem = genNode.getMapElem();
		return mapElem.isUnrolled();
	}
	
	/**
	 * Returns the element's raw fragment with variable declarations removed. For a non-first
	 * alternative, the leading IF of the matching conditional part is rewritten first.
	 */
	protected String getConditionalFragment() {
		// at least one alternative -> conditional fragment
		String dsqlFragment = getMapElem().getDsqlFragment();
		FragmentNode fragmentNode = getFragmentNode();
		
		// For example, with alternatives at indexes 0, 1 and 2, index 0 keeps IF and indexes 1 and
		// 2 start with ELSEIF, so together they chain into one conditional.
		if (isAlternative() && !isFirstAlternative()) {
			// Not first alternative -> we need to replace if by elseif.
			switch (getFragmentType()) {
			case CONDITIONAL_PARTIAL_QUERY:
				// <IF condition> in condInterQuerySpace partialQuery interQuerySpace mappedBraceExpr interSpace <END-IF>
				dsqlFragment = replaceIfByElseif(dsqlFragment, fragmentNode.getConditionalPartialQueryNode());
				break;
			case FULL_EXPRESSION:
				FragmentExpressionNode fragExprNode = fragmentNode.getFragmentExpressionNode();
				// Only the first conditional assign content node is rewritten, because it holds
				// the opening IF.
				if (fragExprNode.hasConditionalAssignContentNodes()) {
					// <IF condition> assignContent <END-IF>
					dsqlFragment = replaceIfByElseif(dsqlFragment, fragExprNode.getConditionalAssignContentNodes().get(0));
				}
				break;
			case PARTIAL_CONDITIONAL_EXPRESSION:
				dsqlFragment = replaceIfByElseif(dsqlFragment, fragmentNode.getConditionalContentNode());
				break;
			default:
				break;
			}
		}
		
		// Remove all variables declaration
		// ex : var         
		//      is_empty isEmpty
		dsqlFragment = DsqlGenUtils.removeVariablesDefinition(dsqlFragment, fragmentNode);
		return dsqlFragment;
	}
	
	/**
	 * Non-alternatives and the first alternative get the condition back unchanged. The overloads
	 * differ only in where the node, type and range come from.
	 */
	protected String adaptCondition(String condition, ConditionalPartialQueryNode node) {
		if (isAlternative() && ! isFirstAlternative()) {
			return replaceIfByElseif(condition, node.getConditionNode(), node.getConditionType(), node.getConditionRange());
		}
		return condition;
	}
	
	protected String adaptCondition(String condition, WithCondition withCondition) {
		if (isAlternative() && ! isFirstAlternative()) {
			return replaceIfByElseif(condition, withCondition.getConditionNode(), withCondition.getConditionType(), withCondition.getConditionRange());
		}
		return condition;
	}
	
	protected String adaptCondition(String condition, ELNode conditionNode, ConditionType conditionType, Range conditionRange) {
		if (isAlternative() && ! isFirstAlternative()) {
			return replaceIfByElseif(condition, conditionNode, conditionType, conditionRange);
		}
		return condition;
	}
	
	protected String replaceIfByElseif(String dsqlFragment, ConditionalPartialQueryNode node) {
		return replaceIfByElseif(dsqlFragment, node.getConditionNode(), node.getConditionType(), node.getConditionRange());
	}
	
	protected String replaceIfByElseif(String dsqlFragment, ConditionalAssignContentNode node) {
		return replaceIfByElseif(dsqlFragment, node.getConditionNode(), node.getConditionType(), node.getRange());
	}

	/**
	 * The rewrite applies only to an IF condition with a node. The range's begin location is
	 * turned into a character offset, and the two characters there must read "if" in any case.
	 * They are replaced by uppercase ELSEIF and the rest is kept. For example, "  if a" with
	 * offset 2 becomes "  ELSEIF a". The bound offset < length - 2 requires at least one character
	 * after the keyword.
	 */
	protected String replaceIfByElseif(String dsqlFragment, ELNode conditionNode, ConditionType conditionType, Range conditionRange) {
		if (conditionNode != null && conditionType == ConditionType.IF) {
			int offset = DsqlGenUtils.getOffset(conditionRange.getBeginLocation(), dsqlFragment);
			if (offset >= 0 && offset < dsqlFragment.length() - 2) {
				String keyword = dsqlFragment.substring(offset, offset + 2);
				if ("if".equals(keyword.toLowerCase())) { //$NON-NLS-1$
					StringBuilder buf = new StringBuilder();
					buf.append(dsqlFragment.substring(0, offset));
					buf.append("elseif".toUpperCase()); //$NON-NLS-1$
					buf.append(dsqlFragment.substring(offset + 2));
					return buf.toString();
				}
			}
		}
		return dsqlFragment;
	}
	
	/**
	 * Returns true when no conditional branch has a subquery, or when plain assign content has no
	 * subquery. It returns false when any branch has a subquery or when the expression has neither
	 * form, since a subquery already supplies its own query.
	 */
	protected boolean needSelect(FragmentExpressionNode fragExprNode) {
		if (fragExprNode.hasConditionalAssignContentNodes()) {
			// <IF condition1> subQuery <ELSIF condition2> assignContent <END-IF>
			// <IF condition> assignContent <END-IF>
			List<ConditionalAssignContentNode> condAssignContentNodes = fragExprNode.getConditionalAssignContentNodes();
			for (ConditionalAssignContentNode condAssignContentNode : condAssignContentNodes) {
				if (condAssignContentNode.hasSubQueryNode()) {
					// <IF condition1> subQuery <ELSIF condition2> assignContent <END-IF>
					return false;
				}
			}
			return true;
		}
		// assignContent
		if (fragExprNode.hasAssignContentNode()) {
			return !fragExprNode.getAssignContentNode().hasSubQueryNode();
		}
		return false;
	}
	
	/**
	 * For several nodes, writes "[", a newline, the indented nodes separated by UNION ALL or UNION
	 * ALL ENTRY, then "]". A single node with mapEntries is rejected. A single node without
	 * mapEntries is written as FROM 1 TO 1, a newline, SELECT and the node. An empty list throws
	 * on get(0).
	 */
	protected void printUnionAllArray(ScriptGenBuffer buffer, List<DsqlBaseGenNode> genNodes, boolean mapEntries, ProgressMonitor monitor) {
		if (genNodes.size() > 1) {
			boolean addUnionAll = false;
			buffer.append(LEFT_SQ_BRACKET);
			buffer.newLine();
			buffer.enterSubpart(NEW_LINE_AT_FIRST);
			for (DsqlBaseGenNode genNode : genNodes) {
				// Setting the flag only after the first node puts separators between items and
				// never before the first one.
				if (addUnionAll) {
					buffer.newLine();
					if (mapEntries) {
						buffer.append(UNION_ALL_ENTRY);
					} else {
						buffer.append(UNION_ALL);
					}
					buffer.newLine();
				}
				genNode.generate(buffer, monitor);
				addUnionAll = true;
			}
			buffer.exitSubpart(NEW_LINE_AT_FIRST);
			buffer.newLine();
			buffer.append(RIGHT_SQ_BRACKET);
			return;
		}
		// One element
		if (mapEntries) {
			throw new DsqlScriptGenException(Messages.getMessage("DsqlMapModel.dsqlgen.genArrayWithSingleUnionAllEntry")); //$NON-NLS-1$
		}

		DsqlBaseGenNode genNode = genNodes.get(0);
		buffer.append(FROM_1_TO_1);
		buffer.newLine();
		buffer.append(SELECT);
		buffer.space();
		genNode.generate(buffer, monitor);
	}
	
	/**
	 * Writes the branches one after another, joined by UNION ALL, with no brackets. For full
	 * queries and partial queries, parentheses are switched off so each branch is a bare query.
	 * SELECT, or SELECT ENTRY, is added before a branch that does not start its own select.
	 */
	protected void printUnionAllQuery(ScriptGenBuffer buffer, List<DsqlBaseGenNode> genNodes, boolean mapEntries, ProgressMonitor monitor) {
		if (genNodes.size() > 1) {
			boolean addUnionAll = false;
			for (DsqlBaseGenNode genNode : genNodes) {
				if (addUnionAll) {
					buffer.newLine();
					buffer.append(UNION_ALL);
					buffer.newLine();
				} 
				if (genNode instanceof DsqlLeafGenNode) {
					DsqlLeafGenNode leafGenNode = (DsqlLeafGenNode)genNode;
					FragmentNode.Type fragmentType = leafGenNode.getFragmentType();
					if (fragmentType == FragmentNode.Type.FULL_QUERY) {
						leafGenNode.setAddParenthesesOnQuery(false);
						leafGenNode.generate(buffer, monitor);
					} else if (fragmentType == FragmentNode.Type.FULL_EXPRESSION) {
						if (needSelect(genNode.getFragmentNode().getFragmentExpressionNode())) {
							select(buffer, mapEntries);
						}
						leafGenNode.generate(buffer, monitor);
					}
				} else if (genNode instanceof DsqlPartialQueryGenNode) {
					DsqlPartialQueryGenNode partialQueryGenNode = (DsqlPartialQueryGenNode)genNode;
					partialQueryGenNode.setAddParenthesesOnQuery(false);
					// A partial query that already has select content writes its own SELECT, so
					// adding one here would duplicate it.
					if (!partialQueryGenNode.hasSelectContentGenNode()) {
						select(buffer, mapEntries);
					}
					partialQueryGenNode.generate(buffer, monitor);
				} else if (genNode instanceof DsqlBlockGenNode) {
					// Block nodes always need a SELECT in front.
					DsqlBlockGenNode blockGenNode = (DsqlBlockGenNode)genNode;
					select(buffer, mapEntries);
					blockGenNode.generate(buffer, monitor);
				} else {
					// Any other node type stops generation with an error that names the element.
					throw new DsqlScriptGenException(Messages.getMessage("DsqlMapModel.dsqlgen.unsupportedUnionAllCase", 
							genNode.getMapElem().getName()));					
				}
				addUnionAll = true;
			}
			return;
		}
		// One element
		DsqlBaseGenNode genNode = genNodes.get(0);
		buffer.append(FROM_1_TO_1);
		buffer.newLine();
		select(buffer, mapEntries);
		genNode.generate(buffer, monitor);
	}
	
	protected void select(ScriptGenBuffer buffer, boolean mapEntries) {
		buffer.append(SELECT);
		buffer.space();
		if (mapEntries) {
			buffer.append(ENTRY);
			buffer.space();
		}
	}
	
	/**
	 * An empty or null inter-space becomes one space. Non-blank text is trimmed and written after
	 * a space, then a newline follows. Whitespace-only text has its line breaks removed, so "\n  "
	 * writes "  " and "\n" writes a single space.
	 */
	protected void handleInterSpace(ScriptGenBuffer buffer, String interSpace) {
		if (interSpace == null || interSpace.length() == 0) {
			// There is no inter-space -> add space
			buffer.space();
		} else {
			// There are comment -> append them
			String cleanedInterSpace = interSpace.trim();
			if (!cleanedInterSpace.isEmpty()) {
				// keep it has comment
				buffer.space();
				buffer.append(cleanedInterSpace);
				buffer.newLine();
			} else {
				// There are only spaces ex: '\n'
				String is = interSpace.replace("\r\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
				is = is.replace("\n", ""); //$NON-NLS-1$ //$NON-NLS-2$
				if (is.isEmpty()) {
					// add space
					buffer.space();
				} else {
					buffer.append(is);
				}
			}
		}
	}
	
	/**
	 * Returns true if the gen node has condition node and false otherwise.
	 * 
	 * @param genNode the gen node
	 * @return true if the gen node has condition node and false otherwise. 
	 */
	protected boolean hasCondition(DsqlBaseGenNode genNode) {
		// When a fragment node is present, its type alone decides the answer. Only nodes without
		// one fall through to the conditional union check.
		FragmentNode.Type fragmentType = genNode.getFragmentType();
		if (fragmentType != null) {
			switch (fragmentType) {
			case CONDITIONAL_PARTIAL_QUERY:
				return true;
			case FULL_EXPRESSION:
				return hasCondition(genNode.getFragmentNode().getFragmentExpressionNode());
			case PARTIAL_CONDITIONAL_EXPRESSION:
				return true;
			default:
				return false;
			}
		}
		if (genNode instanceof DsqlConditionalUnionGenNode) {
			return ((DsqlConditionalUnionGenNode)genNode).hasCondition();
		}
		return false;
	}

	/**
	 * Returns true if the fragment expression node has condition node and false otherwise.
	 * 
	 * @param fragExprNode the FragmentExpressionNode node
	 * @return true if the fragment expression node has condition node and false otherwise. 
	 */
	protected boolean hasCondition(FragmentExpressionNode fragExprNode) {
		return fragExprNode.hasConditionalAssignContentNodes();
	}
	
	/**
	 * The caller must pass a non-null node, since its type is read directly. For full expressions
	 * the first conditional assign content node is returned, and null is returned when there is
	 * none. Types not listed also give null.
	 */
	protected WithCondition getWithCondition(FragmentNode fragmentNode) {
		switch (fragmentNode.getType()) {
		case CONDITIONAL_PARTIAL_QUERY:
			return fragmentNode.getConditionalPartialQueryNode();			
		case FULL_EXPRESSION:
			FragmentExpressionNode fragExprNode = fragmentNode.getFragmentExpressionNode();
			if (fragExprNode.hasConditionalAssignContentNodes()) {
				return fragExprNode.getConditionalAssignContentNodes().get(0);
			}
			break;
		case PARTIAL_CONDITIONAL_EXPRESSION:
			return fragmentNode.getConditionalContentNode();
		default:
			break;
		}
		return null;
	}
	
	/**
	 * Nodes without a fragment node are treated as having nothing at the end.
	 */
	protected boolean hasCommentsAtTheEnd(DsqlBaseGenNode genNode) {
		if (genNode.hasFragmentNode()) {
			String fragment = genNode.getMapElem().getDsqlFragment();
			Range fragmentRange = genNode.getFragmentNode().getRange();
			return hasCommentsAtTheEnd(fragment, fragmentRange);
			
		}
		return false;
	}
	
	protected boolean hasCommentsAtTheEnd(String fragment, Range fragmentRange) {
		if (fragmentRange != null && fragmentRange.getEndLocation() != null) {
			// The end location plus one is the index just past the node. For example, with "a.b  "
			// and the node ending at index 2, the offset is 3, the length is 5 and only whitespace
			// follows the offset, so this returns false.
			int offset = DsqlGenUtils.getOffset(fragmentRange.getEndLocation(), fragment) + 1;
			int fragmentLength = fragment.length();
			if (fragmentLength == offset) {
				return false;
			} else if (offset < fragmentLength && fragment.substring(offset).trim().isEmpty()) {
				return false;
			}
			// Any non-whitespace text after the node's end is reported as trailing content.
			return true;
		}
		return false;
	}
	
	/**
	 * Subclasses can return a context so that generate enters it before doGenerate and exits it
	 * afterwards.
	 */
	protected ScriptGenBuffer.GenContext getGenContext() {
		return null;
	}
	
	/**
	 * The finally block always exits the context, even when doGenerate throws, so enter and exit
	 * calls on the buffer stay paired.
	 */
	public void generate(ScriptGenBuffer buffer, ProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return;
		}
		ScriptGenBuffer.GenContext genCtx = getGenContext();
		if (genCtx != null) {
			buffer.enterGenContext(genCtx);
			try {
				doGenerate(buffer, monitor);
			} finally {
				buffer.exitGenContext(genCtx);
			}
		} else {
			doGenerate(buffer, monitor);
		}
	}

	protected abstract void doGenerate(ScriptGenBuffer buffer, ProgressMonitor monitor);
	
	protected void comma(ScriptGenBuffer buffer) {
		buffer.append(","); //$NON-NLS-1$
	}

	protected void space(ScriptGenBuffer buffer) {
		buffer.append(" "); //$NON-NLS-1$
	}
	
	/**
	 * Line endings are normalized to "\n". A single line is appended with no subpart. For "a\nb"
	 * with newLineAtFirst true, the output is newline, a, newline, b, inside an indented subpart
	 * when indentIfMultiLine is set. String.split drops trailing empty strings, so "a\n" counts as
	 * one line.
	 */
	protected void generate(ScriptGenBuffer buffer, String fragment, boolean newLineAtFirst, boolean indentIfMultiLine) {
		String frag = fragment.replace("\r\n", "\n").replace("\r", "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String[] fragLines = frag.split("\n"); //$NON-NLS-1$
		if (fragLines.length == 1) {
			buffer.append(fragLines[0]);
			return;
		}
		boolean first = true;
		if (indentIfMultiLine) {
			buffer.enterSubpart(newLineAtFirst);
		}
		for (String line : fragLines) {
			if (!first || newLineAtFirst) {
				buffer.newLine();
			}
			buffer.append(line);
			first = false;
		}
		if (indentIfMultiLine) {
			buffer.exitSubpart(false);
		}
	}
	
	/**
	 * Only QueryGenNode instances are changed. Other nodes are left as they are.
	 */
	protected void setAddParenthesesOnQuery(DsqlBaseGenNode genNode, boolean add) {
		if (genNode instanceof QueryGenNode) {
			((QueryGenNode)genNode).setAddParenthesesOnQuery(add);
		}
	}
}
