// Stand-in for the DSQL language library (not served): the begin and end (inclusive) locations of a piece of DSQL text.
package org.talend.maplang.el.parser;

import java.util.Objects;

public class Range {

	private Location beginLocation;
	private Location endLocation;

	public Range() {
	}

	public Range(Location beginLocation, Location endLocation) {
		this.beginLocation = beginLocation;
		this.endLocation = endLocation;
	}

	public Range(Range range) {
		this(range.beginLocation, range.endLocation);
	}

	public Range(int beginLine, int beginColumn, int endLine, int endColumn) {
		this(new Location(beginLine, beginColumn), new Location(endLine, endColumn));
	}

	public Location getBeginLocation() {
		return beginLocation;
	}

	public void setBeginLocation(Location beginLocation) {
		this.beginLocation = beginLocation;
	}

	public Location getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(Location endLocation) {
		this.endLocation = endLocation;
	}

	public boolean hasBeginLocation() {
		return beginLocation != null;
	}

	public boolean hasEndLocation() {
		return endLocation != null;
	}

	public boolean isValid() {
		return beginLocation != null && endLocation != null && beginLocation.isValid() && endLocation.isValid()
				&& beginLocation.compareTo(endLocation) <= 0;
	}

	/** The smallest range holding both; a null range is ignored. */
	public static Range merge(Range r1, Range r2) {
		if (r1 == null) {
			return r2;
		}
		if (r2 == null) {
			return r1;
		}
		return new Range(Location.min(r1.beginLocation, r2.beginLocation), Location.max(r1.endLocation, r2.endLocation));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Range && Objects.equals(beginLocation, ((Range) o).beginLocation)
				&& Objects.equals(endLocation, ((Range) o).endLocation);
	}

	@Override
	public int hashCode() {
		return Objects.hash(beginLocation, endLocation);
	}

	@Override
	public String toString() {
		return "[" + beginLocation + " - " + endLocation + "]";
	}
}
