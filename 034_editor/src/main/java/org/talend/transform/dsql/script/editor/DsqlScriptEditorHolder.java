package org.talend.transform.dsql.script.editor;

/**
 * Interface to use for any element able to hold/provide a {@link DsqlScriptEditor}.
 * 
 */
public interface DsqlScriptEditorHolder {
	
	/**
	 * Returns the directly embedded {@link DsqlScriptEditor}.
	 */
	DsqlScriptEditor getEditor();
	
	/**
	 * Returns the full script of the current {@link DsqlScriptEditor}.
	 */
	String getFullScript();
	
	/**
	 * Returns true if the parameterized expression editor is visible.
	 */
	boolean isParamExprEditorVisible();
	
	/**
	 * Set the visibility of the parameterized expression editor.
	 */
	void setParamExprEditorVisible(boolean visible);
	
	/**
	 * Each can method reports whether the matching action is currently available.
	 */
	boolean canTestRun();
	
	void testRun();
	
	boolean canUndo();
	
	void undo();
	
	boolean canRedo();
	
	void redo();

}
