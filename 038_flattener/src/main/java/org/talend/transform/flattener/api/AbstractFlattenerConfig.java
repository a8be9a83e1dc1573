/*
 * Holds the column-naming options shared by single- and multi-output flattener configurations;
 * reduced names default to false and the maximum name length to -1 until set.
 */
package org.talend.transform.flattener.api;

public abstract class AbstractFlattenerConfig implements FlattenerConfiguration {
	
	/** reduced column names parameters*/
	private boolean reducedColumnNames = false;
	
	/** the maximum length for the new flattened column name */
	private int columnNameMaxLength = -1;
	
	@Override
	public boolean isReducedColumnNames() {
		return reducedColumnNames;
	}
	
	public void setReducedColumnNames(boolean reducedColumnNames) {
		this.reducedColumnNames = reducedColumnNames;
	}
	
	@Override
	public int getColumnNameMaxLength() {
		return columnNameMaxLength;
	}
	
	/**
	 * Stores the value as given, with no range check, so zero or negative lengths pass through
	 * unchanged.
	 */
	public void setColumnNameMaxLength(int columnNameMaxLength) {
		this.columnNameMaxLength = columnNameMaxLength;
	}
}
