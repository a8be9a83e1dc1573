package org.talend.transform.dsql.map.services.rename;

/**
 * The single entry point. Callers build the helper for the element kind, then call this.
 */
public interface RenameHelper {

	/**
	 * Opens the renaming dialog for the related kind of element.
	 */
	public void openRenameDialog();

}
