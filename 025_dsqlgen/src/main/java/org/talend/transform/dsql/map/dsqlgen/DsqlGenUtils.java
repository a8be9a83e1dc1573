/*
 * Turns parser line/column locations into character offsets within a DSQL fragment string. It then
 * uses those offsets to cut a fragment into three pieces: the condition text, the gap that follows
 * it, and the content after that. Every offset comes from splitting the text on one delimiter
 * chosen from the content itself, so all positions within one fragment are measured the same way.
 * The public extractCondition overloads take two ranges from a conditional node and pass them to
 * one private splitter. That splitter also strips any leading variables definition from the
 * condition part through removeVariablesDefinition.
 */
package org.talend.transform.dsql.map.dsqlgen;

import org.talend.maplang.el.parser.Location;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.fragment.parser.model.ConditionalPartialQueryNode;
import org.talend.maplang.fragment.parser.model.FragmentExpressionNode;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.parser.model.ConditionalAssignContentNode;

public class DsqlGenUtils {

	private static final String LINE_DELIMITER_1 = "\r\n";

	private static final String LINE_DELIMITER_2 = "\n";

	public static final String EMPTY_STRING = "";

	/**
	 * CRLF is chosen if it appears anywhere in the content, otherwise LF, so in a text that mixes
	 * both a lone LF is just an ordinary character inside a line.
	 */
	private static String getLineDelimiter(String content) {
		return content.contains(LINE_DELIMITER_1) ? LINE_DELIMITER_1 : LINE_DELIMITER_2;
	}

	public static int getOffset(Location location, String content) {
		return getOffset(location, content, getLineDelimiter(content));
	}

	public static int getOffset(Location location, String content, String lineDelimiter) {
		String[] lines = content.split(lineDelimiter);
		int lineIndex = location.getLine() - 1;
		int colIndex = location.getColumn() - 1;
		if (lineIndex >= 0 && lineIndex < lines.length) {
			int offset = 0;
			for (int i = 0; i < lineIndex; i++) {
				offset = offset + lines[i].length() + lineDelimiter.length();
			}
			offset += colIndex;
			return offset;
		}
		return -1;
	}

	/**
	 * Returns three parts. The first runs from the start through the inclusive end of range1,
	 * hence the +1. The second is the text between the two ranges. The third runs from range2's
	 * start to the end. For example, if range1 ends at offset 9 and range2 begins at 12, the parts
	 * are [0,10), [10,12) and [12,end).
	 */
	private static String[] extractCondition(String fragment, FragmentNode fragmentNode, Range range1, Range range2) {
		int part1EndOffset = getOffset(range1.getEndLocation(), fragment) + 1;
		String part1Str = fragment.substring(0, part1EndOffset);
		if (fragmentNode != null) {
			part1Str = removeVariablesDefinition(part1Str, fragmentNode);
		}
		int part2BeginOffset = getOffset(range2.getBeginLocation(), fragment);
		String part2Str = fragment.substring(part2BeginOffset);
		// The gap part is null, not empty, when the second range starts at or before the first
		// one's end, so callers reading index 1 must allow for null.
		String interSpace = part2BeginOffset > part1EndOffset ? fragment.substring(part1EndOffset, part2BeginOffset) : null;

		return new String[] { part1Str, interSpace, part2Str };
	}

	public static String[] extractCondition(String fragment, FragmentNode fragmentNode,
			ConditionalPartialQueryNode conditionalPartialQueryNode) {
		Range conditionRange = conditionalPartialQueryNode.getConditionRange();
		Range partialQueryRange = conditionalPartialQueryNode.getPartialQueryRange();
		return extractCondition(fragment, fragmentNode, conditionRange, partialQueryRange);
	}

	public static String[] extractCondition(String fragment, FragmentNode fragmentNode,
			FragmentExpressionNode fragmentExpressionNode) {
		// Only an expression with at most one conditional assign content and no plain assign
		// content is accepted, and its first conditional content is used; any other shape throws
		// DsqlScriptGenException naming the fragment.
		if (fragmentExpressionNode.hasConditionalAssignContentNodes()
				&& fragmentExpressionNode.getConditionalAssignContentNodes().size() <= 1
				&& !fragmentExpressionNode.hasAssignContentNode()) {
			ConditionalAssignContentNode conditionalAssignContentNode = fragmentExpressionNode
					.getConditionalAssignContentNodes().get(0);
			return extractCondition(fragment, fragmentNode, conditionalAssignContentNode);
		}

		throw new DsqlScriptGenException(Messages.getMessage("DsqlMapModel.dsqlgen.unsupportedAlternativeExpression", fragment));
	}

	public static String[] extractCondition(String fragment, FragmentNode fragmentNode,
			ConditionalAssignContentNode conditionalAssignContentNode) {
		Range conditionRange = conditionalAssignContentNode.getConditionRange();
		Range assignContentRange = conditionalAssignContentNode.getAssignContentRange();
		return extractCondition(fragment, fragmentNode, conditionRange, assignContentRange);
	}

	/**
	 * A fragment that is only a variables definition becomes empty. Otherwise everything before
	 * the fragment range's start is dropped. A null node, or a node without variable nodes, leaves
	 * the text unchanged.
	 */
	public static String removeVariablesDefinition(String fragment, FragmentNode fragmentNode) {
		String result = fragment;
		if (fragmentNode != null && fragmentNode.hasVariableNodes()) {
			if (fragmentNode.getType() == FragmentNode.Type.VARIABLES_DEFINITION) {
				result = EMPTY_STRING;
			} else {
				Range fragRange = fragmentNode.getFragmentRange();
				int offset = getOffset(fragRange.getBeginLocation(), fragment);
				result = fragment.substring(offset);
			}
		}
		return result;
	}

}
