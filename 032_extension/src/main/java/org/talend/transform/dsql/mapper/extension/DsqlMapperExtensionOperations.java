package org.talend.transform.dsql.mapper.extension;

/**
 * Operations that can be executed on a DsqlMapperExtension
 *
 */
public interface DsqlMapperExtensionOperations {

	/**
	 * Set the fragment in the stream at the given path
	 * @param path Path of the fragment in which to insert the sub-fragment 
	 * @param subFragment Fragment to insert 
	 */
	public void setFragment(String path, String subFragment);
	
	/**
	 * Remove the fragment at the given path in the stream.
	 * @param path Path of the fragment to remove 
	 */
	public void removeFragment(String path);
	
	/**
	 * Check if the given source path can be dropped on the given target path edge. 
	 * If this edge doesn't exist or is not empty, then it cannot be modified.
	 * @param sourcePath Source path
	 * @param targetPath Target path
	 * @return True if it is allowed to drop the fragment at the given source path on the given target path edge, false otherwise
	 */
	public boolean canDrop(String sourcePath, String targetPath);

	/**
	 * Drop the fragment at the given source path on the given target path edge. 
	 * If necessary, the target path edge should be created.
	 * @param sourcePath Source path
	 * @param targetPath Target path
	 */
	public void drop(String sourcePath, String targetPath);
	
	/**
	 * Set the mode in which we want to act if the operations will be added in the history.
	 * @param addInHistory True to perform the changes and add them in the history, false only to perform the changes.
	 */
	public void setAddInHistory(boolean addInHistory);
	
	/**
	 * Check the mode in which we act if the operations will be added in the history.
	 * @return True if the changes are performed to the map and added in the history, false if only the changes are performed.
	 */
	public boolean isAddInHistory();
	
}
