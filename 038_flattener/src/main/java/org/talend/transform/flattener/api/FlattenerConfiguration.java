package org.talend.transform.flattener.api;

/**
 * this class provides the interface methods of a flattener configuration.
 *
 */
public interface FlattenerConfiguration {
	
	/**
	 * returns true if the column name is reduced.</br>
	 * 
	 * @return	true the new generated column name is reduced, false otherwise.
	 */
	public boolean isReducedColumnNames();
	
	/**
	 * returns the maximum number of characters in a new flattened column name
	 * 
	 * @return	the maximum number of characters in a new flattened column name
	 */
	public int getColumnNameMaxLength();

}
