// Stand-in for the DSQL language library (not served): whether a SELECT aggregates, and whether it aggregates all its
// iterations into one value (full) rather than giving an array.
package org.talend.maplang.mql.interpreter.impl.mqlfunction;

public class AggregationContext {

	private final boolean aggregation;
	private final boolean full;

	public AggregationContext(boolean aggregation, boolean full) {
		this.aggregation = aggregation;
		this.full = full;
	}

	public boolean hasAggregation() {
		return aggregation;
	}

	public boolean isFull() {
		return full;
	}
}
