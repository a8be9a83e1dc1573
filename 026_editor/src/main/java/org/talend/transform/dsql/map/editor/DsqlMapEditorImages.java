/*
 * Collects string constants, each a dotted name that begins with the editor package prefix
 * followed by an images segment and a suffix; the class has no methods or mutable state, so every
 * member is a compile-time constant read directly by other code.
 */
package org.talend.transform.dsql.map.editor;

/**
 * Editor images
 *
 */
public class DsqlMapEditorImages {

	/**
	 * Unique key
	 */
	public static final String MAP_KEY = "org.talend.transform.dsql.map.editor.images.map"; //$NON-NLS-1$

	/**
	 * Unique key
	 */
	public static final String ERROR_1_KEY = "org.talend.transform.dsql.map.editor.images.error1"; //$NON-NLS-1$

	/**
	 * Unique key
	 */
	public static final String ERROR_2_KEY = "org.talend.transform.dsql.map.editor.images.error2"; //$NON-NLS-1$

	/**
	 * The overlay segment in this value sets it apart from ERROR_1_KEY and ERROR_2_KEY, which
	 * share the same prefix.
	 */
	public static final String ERROR_OVERLAY_KEY = "org.talend.transform.dsql.map.editor.images.overlay.error"; //$NON-NLS-1$

	/**
	 * Unlike its neighbours this name has no KEY suffix, but its value follows the same prefix
	 * scheme.
	 */
	public static final String OPEN_SCRIPT_VIEW = "org.talend.transform.dsql.map.editor.images.script.open"; //$NON-NLS-1$

	public static final String FUNC_KEY = "org.talend.transform.dsql.map.editor.images.func"; //$NON-NLS-1$

	/**
	 * Its value extends the FUNC_KEY value with a category segment, so the two differ only by that
	 * suffix.
	 */
	public static final String FUNC_CAT_KEY = "org.talend.transform.dsql.map.editor.images.func.category"; //$NON-NLS-1$

	public static final String FAVORITE_FUNC_KEY = "org.talend.transform.dsql.map.editor.images.func.favorite"; //$NON-NLS-1$

	/**
	 * ADD_FAVORITE_KEY and REMOVE_FAVORITE_KEY both extend the FAVORITE_FUNC_KEY value with one
	 * further segment.
	 */
	public static final String ADD_FAVORITE_KEY = "org.talend.transform.dsql.map.editor.images.func.favorite.add"; //$NON-NLS-1$

	public static final String REMOVE_FAVORITE_KEY = "org.talend.transform.dsql.map.editor.images.func.favorite.remove"; //$NON-NLS-1$

	public static final String EXPAND_KEY = "org.talend.transform.dsql.map.editor.images.expand"; //$NON-NLS-1$

	public static final String COLLAPSE_KEY = "org.talend.transform.dsql.map.editor.images.collapse"; //$NON-NLS-1$

	public static final String COPY_KEY = "org.talend.transform.dsql.map.editor.images.copy"; //$NON-NLS-1$

	/**
	 * Disabled variant of COPY_KEY: the same value plus the word disabled, a pattern repeated by
	 * REFRESH_DIS_KEY and CLEAR_DIS_KEY.
	 */
	public static final String COPY_DIS_KEY = "org.talend.transform.dsql.map.editor.images.copydisabled"; //$NON-NLS-1$

	public static final String REFRESH_KEY = "org.talend.transform.dsql.map.editor.images.refresh"; //$NON-NLS-1$

	public static final String REFRESH_DIS_KEY = "org.talend.transform.dsql.map.editor.images.refreshdisabled"; //$NON-NLS-1$

	public static final String DELETE_KEY = "org.talend.transform.dsql.map.editor.images.delete";

	public static final String MOVE_UP_KEY = "org.talend.transform.dsql.map.editor.images.move.up";

	public static final String MOVE_DOWN_KEY = "org.talend.transform.dsql.map.editor.images.move.down";

	public static final String OK_KEY = "org.talend.transform.dsql.map.editor.images.ok";

	public static final String WARN_KEY = "org.talend.transform.dsql.map.editor.images.warn";

	/**
	 * Its value adds a completion segment before the clause suffix.
	 */
	public static final String COMPLETION_CLAUSE_KEY = "org.talend.transform.dsql.map.editor.images.completion.clause"; //$NON-NLS-1$

	public static final String SYNC_KEY = "org.talend.transform.dsql.map.editor.images.sync"; //$NON-NLS-1$

	public static final String FILTER_REF_KEY = "org.talend.transform.dsql.map.editor.images.filterRef"; //$NON-NLS-1$

	public static final String CLEAR_KEY = "org.talend.transform.dsql.map.editor.images.clear"; //$NON-NLS-1$

	public static final String CLEAR_DIS_KEY = "org.talend.transform.dsql.map.editor.images.cleardisabled"; //$NON-NLS-1$

	/**
	 * Heads the group of parameter-expression constants that follow, each with its own suffix
	 * after the images segment.
	 */
	public static final String PARAMETERIZED_EXPR_KEY = "org.talend.transform.dsql.map.editor.images.parameterizedExpression"; //$NON-NLS-1$

	public static final String ADD_PARAM_EXPR_KEY = "org.talend.transform.dsql.map.editor.images.addParamExpr"; //$NON-NLS-1$

	public static final String DELETE_PARAM_EXPR_KEY = "org.talend.transform.dsql.map.editor.images.deleteParamExpr"; //$NON-NLS-1$

	/**
	 * Pairs with DELETE_PARAM_EXPR_KEY as its disabled form, though here the word sits inside the
	 * last segment rather than at its end.
	 */
	public static final String DELETE_DISABLED_PARAM_EXPR_KEY = "org.talend.transform.dsql.map.editor.images.deleteDisabledParamExpr"; //$NON-NLS-1$

	public static final String SORT_PARAM_EXPR_KEY = "org.talend.transform.dsql.map.editor.images.sortParamExpr"; //$NON-NLS-1$

	/**
	 * This and the five debug constants after it share the debug.test segment; the check entries
	 * add a check segment and the last adds gen.check.
	 */
	public static final String DEBUG_TEST_RECORD_KEY = "org.talend.transform.dsql.map.editor.images.debug.test.record"; //$NON-NLS-1$

	public static final String DEBUG_CHECK_FRAGMENTS_KEY = "org.talend.transform.dsql.map.editor.images.debug.test.check.fragments"; //$NON-NLS-1$

	public static final String DEBUG_CHECK_VIRTUAL_FRAGMENTS_KEY = "org.talend.transform.dsql.map.editor.images.debug.test.check.virtual.fragments"; //$NON-NLS-1$

	public static final String DEBUG_CHECK_ERRORS_KEY = "org.talend.transform.dsql.map.editor.images.debug.test.check.errors"; //$NON-NLS-1$

	public static final String DEBUG_CHECK_MAPPINGS_KEY = "org.talend.transform.dsql.map.editor.images.debug.test.check.mppings"; //$NON-NLS-1$

	public static final String DEBUG_GEN_CHECK_DSQL_SCRIPT_KEY = "org.talend.transform.dsql.map.editor.images.debug.test.gen.check.script"; //$NON-NLS-1$

	public static final String PASTE_KEY
			= "org.talend.transform.dsql.map.editor.images.paste"; //$NON-NLS-1$
}
