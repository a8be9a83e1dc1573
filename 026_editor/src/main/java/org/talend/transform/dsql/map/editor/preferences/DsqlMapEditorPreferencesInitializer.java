/*
 * Registers false as the default for the selection synchronisation preference in the plugin's
 * store, so getBoolean returns it until the user sets another value.
 */
package org.talend.transform.dsql.map.editor.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;

/**
 * Initialisateur de préférences de l'ESQL Map Editor.<br/>
 */
public class DsqlMapEditorPreferencesInitializer extends AbstractPreferenceInitializer {

    /** {@inheritDoc} */
    @Override
    public void initializeDefaultPreferences() {
        DsqlMapEditorActivator.getDefault().getPreferenceStore()
            .setDefault(DsqlMapEditorPreferences.SELECTION_SYNCHRO_KEY, DsqlMapEditorPreferences.SELECTION_SYNCHRO_DEFAULT_VALUE);
    }

}
