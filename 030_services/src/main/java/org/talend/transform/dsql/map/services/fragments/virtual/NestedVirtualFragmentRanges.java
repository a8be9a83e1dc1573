/*
 * Maps DSQL ranges in a nested fragment back to ranges of the root EL expression. Callers first
 * register each EL node with the start and end offsets its text occupies in the nested fragment.
 * They then call finalize with the parsed script, which resolves each start offset into a token
 * range. getRootRange finds the registered nodes whose nested range overlaps a given range and
 * returns the covering root range. finalize must run before getRootRange, because the overlap test
 * reads the nested ranges that finalize sets.
 */
package org.talend.transform.dsql.map.services.fragments.virtual;

import java.util.ArrayList;
import java.util.List;

import org.talend.maplang.el.parser.Range;
import org.talend.maplang.el.parser.model.ELNode;
import org.talend.transform.doc.viewer.DocToken;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.FragmentTokenImpl;
import org.talend.transform.dsql.map.services.utils.RangeUtils;

public class NestedVirtualFragmentRanges {

	private List<RangeMapping> rangeMappings;

	public NestedVirtualFragmentRanges() {
		this.rangeMappings = new ArrayList<>();
	}

	/**
	 * Mappings keep registration order, and getRootRange treats overlapping mappings as adjacent
	 * in that order.
	 */
	public void register(ELNode node, int startOffset, int endOffset) {
		RangeMapping pathRange = new RangeMapping(node.getFullRange(), startOffset, endOffset);
		rangeMappings.add(pathRange);
	}

	public void finalize(DsqlScript script) {
		/*
		 * Each RangeMapping object holds mapping between root EL range and DSQL range
		 * of nested frag. Set the nested range of each from the token at its nested
		 * start offset.
		 */
		for (RangeMapping pathRange : rangeMappings) {
			int nestedStartOffset = pathRange.getNestedStartOffset();
			// Only the start offset is used: the nested range becomes the range of the single
			// token found there. That token is cast to FragmentTokenImpl, so the script must
			// consist of fragment tokens.
			DocToken nestedVirtualToken = script.getTokenAtOffset(nestedStartOffset);
			Range nestedRange = getRange(nestedVirtualToken);
			pathRange.setNestedRange(nestedRange);
		}
	}

	private Range getRange(DocToken token) {
		return ((FragmentTokenImpl) token).getToken().getRange();
	}

	/**
	 * Scans in order and stops at the first non-overlapping mapping after a match, so only the
	 * first contiguous run counts. Example: with mappings A, B, C, where A and B overlap the
	 * range, the result merges the root ranges of A and B. If only B overlaps, B's root range is
	 * returned as is. Returns null when nothing overlaps.
	 */
	public Range getRootRange(Range range) {
		Range firstRange = null;
		Range lastRange = null;
		for (RangeMapping rangeMapping : rangeMappings) {
			if (rangeMapping.overlap(range)) {
				if (firstRange == null)
					firstRange = rangeMapping.getRootRange();
				lastRange = rangeMapping.getRootRange();
			} else if (lastRange != null)
				break;
		}
		if (firstRange == null || lastRange == null)
			return null;
		return (firstRange == lastRange) ? firstRange : RangeUtils.merge(firstRange, lastRange);
	}

	private static class RangeMapping {

		private Range rootRange;
		/**
		 * Index 0 holds the start and index 1 the end; only the start is read.
		 */
		private int[] nestedOffsets;
		private Range nestedRange;

		public RangeMapping(Range rootRange, int startOffset, int endOffset) {
			this.rootRange = rootRange;
			this.nestedOffsets = new int[] { startOffset, endOffset };
		}

		public int getNestedStartOffset() {
			return nestedOffsets[0];
		}

		public void setNestedRange(Range nestedRange) {
			this.nestedRange = nestedRange;
		}

		public boolean overlap(Range range) {
			return RangeUtils.rangesOverlap(range, nestedRange);
		}

		public Range getRootRange() {
			return rootRange;
		}
	}
}
