package org.talend.transform.dsql.map.services.fragments.virtual;

import org.talend.maplang.el.parser.Range;

/**
 * Never root or complex. Root ranges come only from the ranges object given through setRanges.
 */
public class NestedVirtualFragment extends VirtualFragment {

	private boolean dummy;

	private NestedVirtualFragmentRanges ranges;

	public NestedVirtualFragment(String fragment) {
		super(fragment);
		dummy = false;
	}

	/**
	 * Creates a "dummy" nested fragment with an empty fragment, used when a nested
	 * EL has no virtual fragment of its own.
	 */
	public NestedVirtualFragment() {
		super("");
		dummy = true;
	}

	@Override
	public boolean isRoot() {
		return false;
	}

	@Override
	public boolean isComplex() {
		return false;
	}

	public boolean isDummy() {
		return dummy;
	}

	@Override
	public boolean hasValidFragment() {
		/*
		 * A dummy nested fragment has no DSQL of its own but is still considered
		 * valid.
		 */
		if (!isDummy() && !super.hasValidFragment())
			return false;
		return true;
	}

	/**
	 * Returns null until setRanges is called, and also when no registered mapping overlaps the
	 * range.
	 */
	public Range getRootRange(Range virtualRange) {
		return ranges != null ? ranges.getRootRange(virtualRange) : null;
	}

	void setRanges(NestedVirtualFragmentRanges ranges) {
		this.ranges = ranges;
	}

}
