// Stand-in for the DSQL language library (not served): the base of the query-language syntax tree nodes: their range in the source text.
package org.talend.maplang.mql.parser.model;

import org.talend.maplang.el.parser.DslContent;
import org.talend.maplang.el.parser.Range;
import org.talend.maplang.mql.parser.MqlNodeVisitor;

public abstract class AbstractMqlNode {

	private Range range;
	private DslContent dslContent;

	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public boolean hasRange() {
		return range != null;
	}

	public DslContent getDslContent() {
		return dslContent;
	}

	public void setDslContent(DslContent dslContent) {
		this.dslContent = dslContent;
	}

	/** Calls the visitor's method for this kind of node. */
	public abstract void accept(MqlNodeVisitor visitor);

	@Override
	public String toString() {
		return getClass().getSimpleName() + (range != null ? range.toString() : "");
	}
}
