/*
 * Gives columns final, distinct names in two stages. First each column is grouped by its reduced
 * name, and groups holding several columns are split again until none holds more than one. In each
 * round a column widens its name through lookForNearestAncestor or falls back to its full name.
 * Then, if a maximum length is set, over-long names are shortened and clashes this creates get
 * '__N' suffixes. Each column finally receives its map key as name, and an out-of-size flag if the
 * name is still too long.
 */
package org.talend.transform.flattener.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.transform.flattener.Messages;

public class ColumnNameReducer {

	private List<Column> columns = new ArrayList<Column>();
	/**
	 * Maps each name to the column or columns claiming it; the single-column accessors of Columns
	 * throw if a key still maps to several.
	 */
	private Map<String, Columns> columnMap;
	/**
	 * Any value of 0 or less skips the length stage.
	 */
	private int columnNameMaxLength = -1;

	public ColumnNameReducer(List<Column> columns) {
		this.columns = prepareColumns(columns);
		columnMap = new HashMap<String, Columns>();
	}
	
	/**
	 * Sets discardInvisible on each given column, so the caller's columns are changed, then copies
	 * them into a new list.
	 */
	private List<Column> prepareColumns(List<Column> columns) {
		List<Column> cols = new ArrayList<Column>();
		for (Column col : columns) {
			col.setDiscardInvisible(true);
			cols.add(col);
		}
		return cols;
	}
	
	public void setColumnNameMaxLength(int columnNameMaxLength) {
		this.columnNameMaxLength = columnNameMaxLength;
	}

	/**
	 * Returns true when the name was already claimed, meaning the column now conflicts.
	 */
	private boolean registerInColumnMap(String name, Column column) {
		Columns cols = columnMap.get(name);
		if (cols == null) {
			cols = new Columns(column);
			columnMap.put(name, cols);
			return false;
		} else {
			cols.addColumn(column);
			return true;
		}
	}

	public void reduce() {
		Set<String> namesInConflict = new HashSet<String>();
		for (Column col : columns) {
			String singleName = col.getReducedName();
			if (registerInColumnMap(singleName, col)) {
				namesInConflict.add(singleName);
			}
		}
		
		// Reduce names if names in conflict exist
		while (!namesInConflict.isEmpty()) {
			Set<String> newNamesInConflict = new HashSet<String>();
			Map<String, Columns> conflictMap = new HashMap<String, Columns>();
			for (String nameInConflict : namesInConflict) {
				// Groups are taken out of the map first so their name becomes free for one of
				// their columns to reclaim in this round.
				Columns columnsInConflict = columnMap.remove(nameInConflict);
				conflictMap.put(nameInConflict, columnsInConflict);
			}
			for (Map.Entry<String,  Columns> conflictEntry : conflictMap.entrySet()) {
				Columns columnsInConflict = conflictEntry.getValue();
				List<Column> conflictList = columnsInConflict.getColumns(); 
				for (Column col : conflictList) {
					String newName = null;
					// Each conflicting column tries to widen its reduced name with one more
					// ancestor, and otherwise falls back to its full name.
					if (col.lookForNearestAncestor()) {
						newName = col.getReducedName();
					} else {
						newName = col.getName();
					}
					if (registerInColumnMap(newName, col)) {
						newNamesInConflict.add(newName);
					}
				}
			}
			conflictMap.clear();
			namesInConflict.clear();
			namesInConflict.addAll(newNamesInConflict);
		}
		
		if (columnNameMaxLength > 0) {
			Set<String> outOfSizeNames = new HashSet<String>();
			for (String name : columnMap.keySet()) {
				if (name.length() > columnNameMaxLength) {
					outOfSizeNames.add(name);
				}
			}
			Set<String> newNamesInConflict = new HashSet<String>();
			if (!outOfSizeNames.isEmpty()) {
				Map<String, Columns> outOfSizeMap = new HashMap<String, Columns>();
				for (String outOfSizeName : outOfSizeNames) {
					Columns columnsOutOfSize = columnMap.remove(outOfSizeName);
					outOfSizeMap.put(outOfSizeName, columnsOutOfSize);
				}
				for (Map.Entry<String,  Columns> outOfSizeEntry : outOfSizeMap.entrySet()) {
					String outOfSizeName = outOfSizeEntry.getKey();
					Columns columnsOutOfSize = outOfSizeEntry.getValue();
					// With a maximum of 10, a 14-character name asks for 4 characters to be
					// removed; any name still too long afterward is flagged out of size in the
					// last loop.
					int nbrToRemove = outOfSizeName.length() - columnNameMaxLength;
					columnsOutOfSize.reduceNameLength(nbrToRemove);
					String reducedName = columnsOutOfSize.getReducedName();
					// After the conflict stage each group holds one column, which getSingleColumn
					// requires; a group of several would throw IllegalStateException.
					if (registerInColumnMap(reducedName, columnsOutOfSize.getSingleColumn())) {
						newNamesInConflict.add(reducedName);
					}
				}
			}
			if (!newNamesInConflict.isEmpty()) {
				// Columns whose shortened names collided are re-registered one by one: one whose
				// reduced name is free keeps it, and any later one finding it taken gets a
				// numbered suffix from getUniqueColumnName.
				for (String newNameInConflict : newNamesInConflict) {
					Columns columnsInConflict = columnMap.remove(newNameInConflict);
					List<Column> conflictList = columnsInConflict.getColumns(); 
					for (Column column : conflictList) {
						String colName = column.getReducedName();
						if (columnMap.get(colName) != null) {
							colName = getUniqueColumnName(column);
						}
						registerInColumnMap(colName, column);
					}
				}
			}
		}

		// The map key becomes each column's final name.
		for (Map.Entry<String,  Columns> entry : columnMap.entrySet()) {
			String columnName = entry.getKey();
			Columns columns = entry.getValue();
			columns.setName(columnName);
			if ((columnNameMaxLength > 0) && columnName.length() > columnNameMaxLength) {
				columns.setOutOfSize(true);
			}
		}
	}

	/**
	 * Shortens the name by the suffix length before appending the suffix, so the total length
	 * stays the same. For index 2 the suffix '__2' is 3 characters, so 3 go first; when the index
	 * reaches 10 the suffix grows to 4 and one more character is removed. The shortening stays on
	 * the column.
	 */
	private String getUniqueColumnName(Column column) {
		int index = 2;
		int suffixLength = getSuffixLength(index);
		column.reduceNameLength(suffixLength);
		String name = getColumnName(column, index);
		while (columnMap.get(name) != null) {
			index++;
			int newSuffixLength = getSuffixLength(index);
			if (newSuffixLength > suffixLength) {
				column.reduceNameLength(1);
				suffixLength = newSuffixLength;
			}
			name = getColumnName(column, index);
		}
		return name;
	}
	
	private int getIndexLength(int index) {
		// Number of decimal digits of a positive index: 9 gives 1 and 10 gives 2; the index must
		// be at least 1.
		return (int) Math.floor(Math.log10(index)) + 1;
	}
	
	private int getSuffixLength(int index) {
		return getIndexLength(index) + "__".length();
	}

	private String getColumnName(Column column, int index) {
		return column.getReducedName() + "__" + index;
	}
	
	/**
	 * Holds one column in column while no other column claims the name. On the second add both
	 * columns move into the list and column becomes null. getColumns is therefore null for a
	 * single column, and the single-column accessors throw IllegalStateException for a group.
	 */
	private static class Columns {
		
		private Column column;
		private List<Column> columns;
		
		public Columns(Column column) {
			super();
			this.column = column;
		}
		
		public void addColumn(Column column) {
			if (columns == null) {
				columns = new ArrayList<Column>();
			}
			if (this.column != null) {
				columns.add(this.column);
				this.column = null;
			}
			columns.add(column);
		}
		
		public Column getSingleColumn() {
			checkSingleColumn();
			return column;
		}
		
		public List<Column> getColumns() {
			return columns;
		}
		
		public void setName(String name) {
			checkSingleColumn();
			column.setName(name);
		}
		
		public void setOutOfSize(boolean outOfSize) {
			checkSingleColumn();
			column.setOutOfSize(outOfSize);
		}
		
		public String getReducedName() {
			checkSingleColumn();
			return column.getReducedName();
		}
		
		public boolean reduceNameLength(int nbrToRemove) {
			checkSingleColumn();
			return column.reduceNameLength(nbrToRemove);
		}
		
		private void checkSingleColumn() {
			if (column == null) {
				throw new IllegalStateException(Messages.getMessage("ColumnNameReducer.namesInConflict"));
			}
		}
		
	}
	
}
