/*
 * Registers false as the default selection-synchro value in the mapper plugin's store, so reads
 * return it until a value is saved.
 */
package org.talend.transform.dsql.mapper.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.talend.transform.dsql.mapper.DsqlMapperActivator;

public class DsqlMapperPreferencesInitializer extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        DsqlMapperActivator.getDefault().getPreferenceStore()
                .setDefault(DsqlMapperPreferences.SELECTION_SYNCHRO_KEY, DsqlMapperPreferences.SELECTION_SYNCHRO_DEFAULT_VALUE);
    }

}
