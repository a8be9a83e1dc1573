/*
 * Translates an offset range in the generated fragment text back to offsets in the model.
 * getModelOffsets first looks for an expanded region that holds the start offset and returns its
 * paired model offsets. Failing that, it searches the offset mapping nodes.
 */
package org.talend.transform.dsql.map.services.fragments.virtual;

import java.util.List;

public class OffsetMapping {

	private int[][] modelOffsets;
	private int[][] expandedOffsets;
	private List<OffsetMappingNode> offsetMappingNodes;

	public OffsetMapping(int[][] modelOffsets, int[][] expandedOffsets, List<OffsetMappingNode> offsetMappingNodes) {
		this.modelOffsets = modelOffsets;
		this.expandedOffsets = expandedOffsets;
		this.offsetMappingNodes = offsetMappingNodes;
	}

	/**
	 * expandedOffsets and modelOffsets are parallel arrays of start/end pairs, and expandedOffsets
	 * must be sorted by start, because the loop stops at the first pair starting after
	 * startOffset. A start equal to a pair's end falls outside that pair.
	 */
	public int[] getModelOffsets(int startOffset, int endOffset) {
		int expandedIndex = -1;
		for (int i = 0; i < expandedOffsets.length; i++) {
			int[] expOffsets = expandedOffsets[i];
			if (startOffset < expOffsets[0])
				break;
			if (startOffset < expOffsets[1]) {
				expandedIndex = i;
				break;
			}
		}
		if (expandedIndex >= 0)
			return modelOffsets[expandedIndex];

		int startIndex = -1, endIndex = -1;
		for (int i = 0; i < offsetMappingNodes.size(); i++) {
			OffsetMappingNode node = offsetMappingNodes.get(i);
			if (startIndex < 0 && node.isInside(startOffset))
				startIndex = i;
			// The end node is the first node, from the start node onward, whose end reaches
			// endOffset. Example: nodes [0,5) and [5,9) with the range 2 to 8 give start index 0
			// and end index 1, and the result runs from the first node's model start to the second
			// node's model end.
			if (startIndex >= 0 && endOffset <= node.getEndOffset()) {
				endIndex = i;
				break;
			}
		}
		if (startIndex >= 0) {
			if (endIndex >= 0 && endIndex != startIndex) {
				int[] startNodeOffsets = offsetMappingNodes.get(startIndex).getNodeOffsets();
				int[] endNodeOffsets = offsetMappingNodes.get(endIndex).getNodeOffsets();
				return new int[] { startNodeOffsets[0], endNodeOffsets[1] };
			}
			return offsetMappingNodes.get(startIndex).getNodeOffsets();
		}
		// Null when no node contains startOffset.
		return null;
	}
}
