/*
 * Links a half-open offset interval in generated text to a pair of model offsets. Ordering follows
 * the start offset alone. Equality and hashing use both start and end but ignore the model
 * offsets, so two nodes over the same interval are equal even when they point at different model
 * positions.
 */
package org.talend.transform.dsql.map.services.fragments.virtual;

import java.util.Objects;

public class OffsetMappingNode implements Comparable<OffsetMappingNode> {

	private int startOffset;
	private int endOffset;
	/**
	 * Model start and end, which OffsetMapping reads as index 0 and index 1.
	 */
	private int[] nodeOffsets;

	public OffsetMappingNode(int startOffset, int endOffset, int[] nodeOffsets) {
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.nodeOffsets = nodeOffsets;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	/**
	 * Half-open interval: with start 3 and end 7, offsets 3 to 6 are inside and 7 is not.
	 */
	public boolean isInside(int offset) {
		if (offset >= startOffset && offset < endOffset)
			return true;
		return false;
	}

	public int[] getNodeOffsets() {
		return nodeOffsets;
	}

	@Override
	public int compareTo(OffsetMappingNode o) {
		// Only the start offsets are compared, so nodes that share a start compare as 0 even when
		// their ends differ.
		return this.startOffset - o.getStartOffset();
	}

	@Override
	public int hashCode() {
		return Objects.hash(endOffset, startOffset);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OffsetMappingNode other = (OffsetMappingNode) obj;
		if (endOffset == other.endOffset && startOffset == other.startOffset)
			return true;
		return false;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("OffsetMappingNode [");
		sb.append("startOffset=").append(startOffset);
		sb.append(", endOffset=").append(endOffset);
		sb.append("]");
		return sb.toString();
	}
}
