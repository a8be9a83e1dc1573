/*
 * Keeps the param expr editor visibility flag and two editor weights in the activator's preference
 * store under fixed keys. Every call fetches the store again rather than caching it. When nothing
 * has been saved, reads return the defaults that DsqlScriptEditorPreferencesInitializer registers:
 * false, 2 and 3.
 */
package org.talend.transform.dsql.script.editor.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.transform.dsql.script.editor.DsqlScriptEditorActivator;

public class DsqlScriptEditorPreferencesImpl implements DsqlScriptEditorPreferences {

	public static final String PARAM_EXPR_EDITOR_VISIBLE_KEY = "org.talend.transform.dsql.script.editor.preferences.param.expr.editor.visible";

	public static final boolean PARAM_EXPR_EDITOR_VISIBLE_DEFAULT = false;

	public static final String DSQL_SCRIPT_EDITOR_WEIGHT_TOP_KEY = "org.talend.transform.dsql.script.editor.preferences.weight.top";

	/**
	 * Default top weight; together with the bottom default of 3 the pair starts at a 2:3 ratio.
	 */
	public static final int DSQL_SCRIPT_EDITOR_WEIGHT_TOP_DEFAULT = 2;
	
	public static final String DSQL_SCRIPT_EDITOR_WEIGHT_BOTTOM_KEY = "org.talend.transform.dsql.script.editor.preferences.weight.bottom";

	public static final int DSQL_SCRIPT_EDITOR_WEIGHT_BOTTOM_DEFAULT = 3;

	@Override
	public boolean isParamExprEditorVisible() {
		IPreferenceStore preferenceStore = DsqlScriptEditorActivator.getDefault().getPreferenceStore();
		return preferenceStore.getBoolean(PARAM_EXPR_EDITOR_VISIBLE_KEY);
	}

	@Override
	public void setParamExprEditorVisible(boolean paramExprEditorVisible) {
		IPreferenceStore preferenceStore = DsqlScriptEditorActivator.getDefault().getPreferenceStore();
		preferenceStore.setValue(PARAM_EXPR_EDITOR_VISIBLE_KEY, paramExprEditorVisible);
	}

	@Override
	public int[] getDsqlScriptEditorWeights() {
		return new int[] { DsqlScriptEditorActivator.getDefault().getPreferenceStore().getInt(DSQL_SCRIPT_EDITOR_WEIGHT_TOP_KEY),
				DsqlScriptEditorActivator.getDefault().getPreferenceStore().getInt(DSQL_SCRIPT_EDITOR_WEIGHT_BOTTOM_KEY) };
	}

	@Override
	public void setDsqlScriptEditorWeights(int[] weights) {
		// Index 0 is stored as the top weight and index 1 as the bottom weight, and any further
		// entries are ignored. A one-element array stores the top weight and then throws
		// ArrayIndexOutOfBoundsException on the next line.
		DsqlScriptEditorActivator.getDefault().getPreferenceStore().setValue(DSQL_SCRIPT_EDITOR_WEIGHT_TOP_KEY, weights[0]);
		DsqlScriptEditorActivator.getDefault().getPreferenceStore().setValue(DSQL_SCRIPT_EDITOR_WEIGHT_BOTTOM_KEY, weights[1]);
	}

}
