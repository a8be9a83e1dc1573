/*
 * Registry keys for the editor's images, each built by appending a dotted suffix to the plugin id,
 * e.g. COPY_KEY becomes org.talend.transform.dsql.editor.common.images.copy. The activator
 * registers a file under every key here, and the content-assist processor looks some of them up by
 * the same strings, so new keys must stay unique and be added to initializeImageRegistry as well.
 */
package org.talend.transform.dsql.editor.common;

public class DsqlEditorCommonImages {

	public static final String ERROR_1_KEY = DsqlEditorCommonActivator.PLUGIN_ID + ".images.error1";
	public static final String ERROR_OVERLAY_KEY = DsqlEditorCommonActivator.PLUGIN_ID + ".images.overlay.error";
	public static final String PARAMETERIZED_EXPR_KEY = DsqlEditorCommonActivator.PLUGIN_ID + ".images.parameterizedExpression";
	public static final String ADD_PARAM_EXPR_KEY = DsqlEditorCommonActivator.PLUGIN_ID + ".images.addParamExpr";
	public static final String DELETE_PARAM_EXPR_KEY = DsqlEditorCommonActivator.PLUGIN_ID + ".images.deleteParamExpr";
	public static final String DELETE_DISABLED_PARAM_EXPR_KEY = DsqlEditorCommonActivator.PLUGIN_ID
			+ ".images.deleteDisabledParamExpr";
	public static final String COPY_KEY = DsqlEditorCommonActivator.PLUGIN_ID + ".images.copy";
	public static final String PASTE_KEY = DsqlEditorCommonActivator.PLUGIN_ID + ".images.paste";

	public static final String FUNC_KEY = DsqlEditorCommonActivator.PLUGIN_ID + ".images.func";
	public static final String COMPLETION_CLAUSE_KEY = DsqlEditorCommonActivator.PLUGIN_ID + ".images.completion.clause";
	
	public static final String SORT_PARAM_EXPR_KEY = DsqlEditorCommonActivator.PLUGIN_ID + ".images.sortParamExpr";
}
