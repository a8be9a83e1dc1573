// Stand-in for the DSQL language library (not served): one key of ORDER BY, with its direction (ASC or DESC).
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.Range;

public class OrderByNode extends AbstractELHolderNode {

	private boolean reversed;
	private Range directionRange;

	/** True for DESC. */
	public boolean isReversed() {
		return reversed;
	}

	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	/** The range of the ASC/DESC keyword, null when none is written. */
	public Range getDirectionRange() {
		return directionRange;
	}

	public void setDirectionRange(Range directionRange) {
		this.directionRange = directionRange;
	}
}
