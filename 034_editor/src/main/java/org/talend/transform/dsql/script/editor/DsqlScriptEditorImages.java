/*
 * Registry keys for the editor's icons. DsqlScriptEditorActivator maps each key to a bundle image
 * file, and callers fetch the images through its getImage.
 */
package org.talend.transform.dsql.script.editor;

/**
 * Central list of known images which has an associated key.
 *
 */
public class DsqlScriptEditorImages {
	
	/**
	 * Separate from COMPLETION_PARAM_EXPR_KEY, although the activator registers both keys against
	 * the same file.
	 */
	public final static String PARAMETERIZED_EXPR_KEY = "org.talend.transform.dsql.script.editor.images.parameterizedExpression";

	public static final String COMPLETION_CLAUSE_KEY = "org.talend.transform.dsql.script.editor.images.completion.clause";

	public static final String COMPLETION_FUNC_KEY = "org.talend.transform.dsql.script.editor.images.completion.func";

	public static final String COMPLETION_PARAM_EXPR_KEY = "org.talend.transform.dsql.script.editor.images.completion.param.expr";

	public static final String TEST_RUN = "org.talend.transform.dsql.script.editor.images.test.run";

	public static final String TEST_RUN_DISABLED = "org.talend.transform.dsql.script.editor.images.test.run.disabled";

}
