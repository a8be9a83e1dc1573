/*
 * Registers defaults for the parameterized expression view settings read by the preferences
 * implementation: a horizontal layout, list and definition weights of 1 each, and no sorting.
 */
package org.talend.transform.dsql.map.editor.view.paramexprs;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.swt.SWT;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

/**
 * A Class to initialize the default preferences of the Parameterized Expression view
 */
public class DsqlParamExprViewPreferencesInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		// These keys must match the ones the preferences implementation reads; an unmatched key
		// makes getInt return 0 and getBoolean return false.
		DsqlMapEditorActivator.getDefault().getPreferenceStore().setDefault(
				"org.talend.transform.dsql.map.editor.preferences.view.paramexprs.layout", SWT.HORIZONTAL);
		DsqlMapEditorActivator.getDefault().getPreferenceStore().setDefault(
				"org.talend.transform.dsql.map.editor.preferences.view.paramexprs.list.weight", 1);
		DsqlMapEditorActivator.getDefault().getPreferenceStore().setDefault(
				"org.talend.transform.dsql.map.editor.preferences.view.paramexprs.def.weight", 1);
		// By default, parameterized expressions are not sorted
		DsqlMapEditorActivator.getDefault().getPreferenceStore().setDefault(
				"org.talend.transform.dsql.map.editor.preferences.view.paramexprs.sort", false);
	}


}
