/*
 * Registers true as the default for both script-view preference keys, so the getters in
 * DsqlScriptViewPreferences return true until a user stores another value.
 */
package org.talend.transform.dsql.map.editor.view.script;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

public class DsqlScriptViewPreferencesInitializer extends AbstractPreferenceInitializer {

    public void initializeDefaultPreferences() {
        DsqlMapEditorActivator.getDefault().getPreferenceStore().setDefault(DsqlScriptViewPreferences.SCRIPT_SYNCHRO_KEY, DsqlScriptViewPreferences.SCRIPT_SYNCHRO_DEFAULT_VALUE);
        DsqlMapEditorActivator.getDefault().getPreferenceStore().setDefault(DsqlScriptViewPreferences.GEN_PARAM_EXPR_KEY, DsqlScriptViewPreferences.GEN_PARAM_EXPR_DEFAULT_VALUE);
    }

}
