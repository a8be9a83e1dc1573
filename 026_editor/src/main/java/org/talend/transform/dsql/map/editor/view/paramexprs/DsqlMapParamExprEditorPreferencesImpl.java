/*
 * Keeps the parameter-expression view's layout, split weights and sort flag in the DSQL map editor
 * plugin's preference store. Each getter and setter goes to the store on every call, so this
 * object caches nothing, and every instance sees the same settings. Weights are handled as a pair:
 * index 0 for the expression list and index 1 for the definition pane.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.eclipse.swt.SWT;
import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditorPreferences;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

public class DsqlMapParamExprEditorPreferencesImpl implements DsqlParamExprEditorPreferences{

	public static final String PARAM_EXPR_VIEW_LAYOUT_KEY = "org.talend.transform.dsql.map.editor.preferences.view.paramexprs.layout";
	public static final int PARAM_EXPR_VIEW_DEFAULT_LAYOUT = SWT.HORIZONTAL;

	public static final String PARAM_EXPR_VIEW_LIST_WEIGHT_KEY = "org.talend.transform.dsql.map.editor.preferences.view.paramexprs.list.weight";
	public static final int PARAM_EXPR_VIEW_LIST_DEFAULT_WEIGHT = 1;

	public static final String PARAM_EXPR_VIEW_DEF_WEIGHT_KEY = "org.talend.transform.dsql.map.editor.preferences.view.paramexprs.def.weight";
	public static final int PARAM_EXPR_VIEW_DEF_DEFAULT_WEIGHT = 1;

	public static final String PARAM_EXPR_VIEW_SORT_KEY = "org.talend.transform.dsql.map.editor.preferences.view.paramexprs.sort";
	public static final boolean PARAM_EXPR_VIEW_DEFAULT_SORT = false;
	
	@Override
	public int getParamExprEditorLayout() {
		return DsqlMapEditorActivator.getDefault().getPreferenceStore().getInt(PARAM_EXPR_VIEW_LAYOUT_KEY);
	}

	@Override
	public void setParamExprEditorLayout(int layout) {
		DsqlMapEditorActivator.getDefault().getPreferenceStore().setValue(PARAM_EXPR_VIEW_LAYOUT_KEY, layout);
	}

	@Override
	public int[] getParamExprEditorWeights() {
		// The element order must match setParamExprEditorWeights: list weight first, definition
		// weight second.
		return new int[] {
				DsqlMapEditorActivator.getDefault().getPreferenceStore().getInt(PARAM_EXPR_VIEW_LIST_WEIGHT_KEY),
				DsqlMapEditorActivator.getDefault().getPreferenceStore().getInt(PARAM_EXPR_VIEW_DEF_WEIGHT_KEY)
		};
	}

	@Override
	public void setParamExprEditorWeights(int[] weights) {
		// The array needs at least two elements, since a shorter one throws
		// ArrayIndexOutOfBoundsException; any elements after the second are ignored.
		DsqlMapEditorActivator.getDefault().getPreferenceStore().setValue(PARAM_EXPR_VIEW_LIST_WEIGHT_KEY, weights[0]);
		DsqlMapEditorActivator.getDefault().getPreferenceStore().setValue(PARAM_EXPR_VIEW_DEF_WEIGHT_KEY, weights[1]);
	}

	@Override
	public boolean areParamExprSorted() {
		return DsqlMapEditorActivator.getDefault().getPreferenceStore().getBoolean(PARAM_EXPR_VIEW_SORT_KEY);
	}

	@Override
	public void setParamExprsSorted(boolean sorted) {
		DsqlMapEditorActivator.getDefault().getPreferenceStore().setValue(PARAM_EXPR_VIEW_SORT_KEY, sorted);
	}

}
