/*
 * Node of a column-name tree holding a name, construct and invisible flags, a parent link and
 * lazily created children. Each node also acts as a reducible name for NameReducer. Its name is
 * split at single underscores into segments, each of which may lose letters after its first three.
 * Once reduction has started, getName returns the reducer's shortened name.
 */
package org.talend.transform.flattener.schema;

import java.util.ArrayList;
import java.util.List;

public class ColumnNameNode implements NameReducer.NameSegment {
	
	/**
	 * Characters treated as a trailing tail that a segment never deletes.
	 */
	private static final String NOT_LETTERS = "_0123456789";

	private String name;
	private ColNameSegment[] segments;
	private int maxNbrOfDeleteableChars = 0;
	private boolean constructNode;
	private boolean invisibleNode;
	private ColumnNameNode parent;
	private List<ColumnNameNode> children;
	private NameReducer reducer;

	public ColumnNameNode(String name, boolean constructNode, boolean invisibleNode) {
		super();
		this.name = name;
		this.constructNode = constructNode;
		this.invisibleNode = invisibleNode;
	}
	
	public ColumnNameNode(String name) {
		this(name, false, false);
	}

	@Override
	public String getName() {
		return reducer != null ? reducer.getName() : name;
	}

	public boolean isConstructNode() {
		return constructNode;
	}
	
	public boolean isInvisibleNode() {
		return invisibleNode;
	}

	public boolean isRoot() {
		if (parent == null) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean hasParent() {
		if (parent != null) {
			return true;
		} else {
			return false;
		}
	}

	public ColumnNameNode getParent() {
		return parent;
	}

	public void setParent(ColumnNameNode parent) {
		this.parent = parent;
	}

	public boolean hasChildren() {
		if (children != null && !children.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	public int getChildrenSize() {
		return children != null ? children.size() : 0;
	}

	public ColumnNameNode getChild(int index) {
		return children != null ? children.get(index) : null;
	}
	
	public void addChild(ColumnNameNode child) {
		if (children == null) {
			children = new ArrayList<ColumnNameNode>();
		}
		children.add(child);
	}

	/**
	 * Built once on first call: splits the name into segments, caches them for removeOneChar and
	 * sums their deletable counts.
	 */
	@Override
	public int getMaxNbrOfDeleteableChars() {
		if (segments == null) {
			segments = createSegments(name);
			for (int i = 0; i < segments.length; i++) {
				maxNbrOfDeleteableChars += segments[i].getMaxNbrOfDeleteableChars();
			}
		}
		return maxNbrOfDeleteableChars;
	}
	
	/**
	 * Splits at single underscores but keeps double-underscore runs inside a segment, so
	 * "order_item__2_qty" gives "order", "item__2" and "qty". A trailing underscore adds no empty
	 * segment: "ab_" gives only "ab".
	 */
	public static ColNameSegment[] createSegments(String columnName) {
		List<String> segments = new ArrayList<String>();
		String name = columnName;
		int nextSepIndex = name.indexOf('_');
		while(nextSepIndex >= 0) {
			if (nextSepIndex < name.length()-1 && name.charAt(nextSepIndex+1) == '_') {
				nextSepIndex = name.indexOf('_', nextSepIndex+2);
			} else {
				String segment = name.substring(0, nextSepIndex);
				segments.add(segment);
				if (nextSepIndex >= name.length()-1) {
					name = null;
					break;
				} else {
					name = name.substring(nextSepIndex+1);
					nextSepIndex = name.indexOf('_');
				}
			}
		}
		if (name != null && !name.isEmpty()) {
			segments.add(name);
		}
		ColNameSegment[] colNameSegments = new ColNameSegment[segments.size()];
		for (int i = 0; i < segments.size(); i++) {
			colNameSegments[i] = new ColNameSegment(segments.get(i));
		}
		return colNameSegments;
	}

	/**
	 * The first call builds the segments through getMaxNbrOfDeleteableChars, because the reducer
	 * needs them; every removal is then delegated to the NameReducer.
	 */
	@Override
	public boolean removeOneChar() {
		if (reducer == null) {
			getMaxNbrOfDeleteableChars();
			reducer = new NameReducer(segments);
		}
		return reducer.removeOneChar();
	}
	
	/**
	 * Copies the name and flags only; parent, children and any reduction state are not carried
	 * over.
	 */
	public ColumnNameNode copy() {
		return new ColumnNameNode(name, constructNode, invisibleNode);
	}

	public static class ColNameSegment implements NameReducer.NameSegment {

		private String name;
		private int maxNbrOfDeleteableChars = 0;
		private int deletedChars = 0;

		public ColNameSegment(String name) {
			super();
			this.name = name;
			init(name);
		}
		
		/**
		 * The first three characters are always kept, and the scan backwards skips a trailing run
		 * of digits and underscores. "quantity12" stops at 'y' (index 7), giving 5 deletable
		 * characters (positions 3 to 7). "abc123" stops at index 2, giving 0, and names of three
		 * characters or fewer also get 0.
		 */
		private void init(String name) {
			if (name.length() > 3) {
				int index;
				for (index = name.length() - 1; index >= 3; index--) {
					char c = name.charAt(index);
					if (NOT_LETTERS.indexOf(c) < 0) {
						break;
					}
				}
				maxNbrOfDeleteableChars = Math.max(0, index + 1 - 3);
			}
		}

		@Override
		public int getMaxNbrOfDeleteableChars() {
			return maxNbrOfDeleteableChars;
		}

		/**
		 * Deletes from the end of the deletable range toward its start, so the digit tail stays.
		 * "quantity12" becomes "quantit12", then "quanti12", down to "qua12" after 5 calls; the
		 * next call returns false.
		 */
		@Override
		public boolean removeOneChar() {
			if (deletedChars < maxNbrOfDeleteableChars) {
				int indexToRemove = 3 + maxNbrOfDeleteableChars - deletedChars - 1;
				StringBuilder buf = new StringBuilder();
				buf.append(name.subSequence(0, indexToRemove));
				if (indexToRemove < name.length() - 1) {
					buf.append(name.substring(indexToRemove + 1));
				}
				name = buf.toString();
				deletedChars++;
				return true;
			} else {
				return false;
			}
		}

		@Override
		public String getName() {
			return this.name;
		}
		
		@Override
		public String toString() {
			return name;
		}

	}

}
