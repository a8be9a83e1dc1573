// Stand-in for the DSQL language library (not served): a 1-based line and column in a DSQL text.
package org.talend.maplang.el.parser;

import java.util.Objects;

public class Location implements Comparable<Location> {

	private final int line;
	private final int column;

	public Location(int line, int column) {
		this.line = line;
		this.column = column;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public boolean isValid() {
		return line > 0 && column > 0;
	}

	public static Location min(Location l1, Location l2) {
		if (l1 == null) {
			return l2;
		}
		if (l2 == null) {
			return l1;
		}
		return l1.compareTo(l2) <= 0 ? l1 : l2;
	}

	public static Location max(Location l1, Location l2) {
		if (l1 == null) {
			return l2;
		}
		if (l2 == null) {
			return l1;
		}
		return l1.compareTo(l2) >= 0 ? l1 : l2;
	}

	@Override
	public int compareTo(Location o) {
		return line != o.line ? Integer.compare(line, o.line) : Integer.compare(column, o.column);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Location && ((Location) o).line == line && ((Location) o).column == column;
	}

	@Override
	public int hashCode() {
		return Objects.hash(line, column);
	}

	@Override
	public String toString() {
		return "line " + line + ", column " + column;
	}
}
