/*
 * Reads and writes the parameterized expression view settings in the editor plug-in's preference
 * store: the layout, the two pane weights and the sort flag. Every getter reads the store
 * directly, so a value set here is returned on the next call. The keys match those given defaults
 * by the preferences initializer.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

public class DsqlParamExprEditorPreferencesImpl implements DsqlParamExprEditorPreferences {

	@Override
	public int getParamExprViewLayout() {
		return DsqlMapEditorActivator.getDefault().getPreferenceStore().getInt("org.talend.transform.dsql.map.editor.preferences.view.paramexprs.layout");
	}
	
	@Override
	public void setParamExprViewLayout(int layout) {
		DsqlMapEditorActivator.getDefault().getPreferenceStore().setValue("org.talend.transform.dsql.map.editor.preferences.view.paramexprs.layout", layout);
	}


	@Override
	public int[] getParamExprViewWeights() {
		// The list weight comes first and the definition weight second; setParamExprViewWeights
		// uses the same order.
		return new int[] { 
				DsqlMapEditorActivator.getDefault().getPreferenceStore().getInt("org.talend.transform.dsql.map.editor.preferences.view.paramexprs.list.weight"),
				DsqlMapEditorActivator.getDefault().getPreferenceStore().getInt("org.talend.transform.dsql.map.editor.preferences.view.paramexprs.def.weight") 
		};
	}

	@Override
	public void setParamExprViewWeights(int[] weights) {
		// Only the first two entries are stored; an array shorter than two raises an
		// ArrayIndexOutOfBoundsException before anything is written.
		DsqlMapEditorActivator.getDefault().getPreferenceStore().setValue("org.talend.transform.dsql.map.editor.preferences.view.paramexprs.list.weight", weights[0]);
		DsqlMapEditorActivator.getDefault().getPreferenceStore().setValue("org.talend.transform.dsql.map.editor.preferences.view.paramexprs.def.weight", weights[1]);
	}

	
	@Override
	public boolean areParamExprSorted() {
		return DsqlMapEditorActivator.getDefault().getPreferenceStore().getBoolean("org.talend.transform.dsql.map.editor.preferences.view.paramexprs.sort");
	}

	@Override
	public void setParamExprsSorted(boolean sorted) {
		DsqlMapEditorActivator.getDefault().getPreferenceStore().setValue("org.talend.transform.dsql.map.editor.preferences.view.paramexprs.sort", sorted);
	}


}
