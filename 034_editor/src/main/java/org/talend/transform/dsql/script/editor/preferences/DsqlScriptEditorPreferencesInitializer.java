/*
 * Registers fallback values for both weight keys and the visibility key in the activator's
 * preference store. Until something else is stored, reads through DsqlScriptEditorPreferencesImpl
 * therefore give weights {2, 3} and visibility false.
 */
package org.talend.transform.dsql.script.editor.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.talend.transform.dsql.script.editor.DsqlScriptEditorActivator;

public class DsqlScriptEditorPreferencesInitializer extends AbstractPreferenceInitializer {

	/**
	 * setDefault changes only the fallback, so a value already stored with setValue keeps
	 * precedence over these defaults.
	 */
	public void initializeDefaultPreferences() {
		DsqlScriptEditorActivator.getDefault().getPreferenceStore().setDefault(DsqlScriptEditorPreferencesImpl.DSQL_SCRIPT_EDITOR_WEIGHT_TOP_KEY,
				DsqlScriptEditorPreferencesImpl.DSQL_SCRIPT_EDITOR_WEIGHT_TOP_DEFAULT);
		DsqlScriptEditorActivator.getDefault().getPreferenceStore().setDefault(DsqlScriptEditorPreferencesImpl.DSQL_SCRIPT_EDITOR_WEIGHT_BOTTOM_KEY,
				DsqlScriptEditorPreferencesImpl.DSQL_SCRIPT_EDITOR_WEIGHT_BOTTOM_DEFAULT);
		DsqlScriptEditorActivator.getDefault().getPreferenceStore().setDefault(DsqlScriptEditorPreferencesImpl.PARAM_EXPR_EDITOR_VISIBLE_KEY,
				DsqlScriptEditorPreferencesImpl.PARAM_EXPR_EDITOR_VISIBLE_DEFAULT);
	}
}
