/*
 * Holds the string keys under which the activator registers the view's icons and under which the
 * view and its actions fetch them. Each value must stay unique, because the image registry stores
 * one image per key.
 */
package org.talend.transform.dsql.script.editor.view;

public class DsqlScriptEditorViewImages {

	/**
	 * Undo, redo and test run each have an enabled and a disabled key, for actions that switch
	 * icons with their state.
	 */
	public static final String UNDO = "org.talend.transform.dsql.script.editor.view.images.undo";
	public static final String UNDO_DISABLED = "org.talend.transform.dsql.script.editor.view.images.undo.disabled";

	public static final String REDO = "org.talend.transform.dsql.script.editor.view.images.redo";
	public static final String REDO_DISABLED = "org.talend.transform.dsql.script.editor.view.images.redo.disabled";
	
	public static final String ERROR_OVERLAY_KEY = "org.talend.transform.dsql.script.editor.view.images.overlay.error";
	
	public static final String SYNC_NAME_KEY = "org.talend.transform.dsql.script.editor.view.images.sync.name";
	
	public static final String TEST_RUN = "org.talend.transform.dsql.script.editor.view.images.test.run";
	public static final String TEST_RUN_DISABLED = "org.talend.transform.dsql.script.editor.view.images.test.run.disabled";

	public static final String PARAMETERIZED_EXPR_KEY = "org.talend.transform.dsql.script.editor.view.images.parameterizedExpression";
}
