/*
 * Registers default values for the two column-name limit preferences in the plugin's preference
 * store. When nothing has been stored, reads through FlatteningPreferences then give a disabled
 * limit and a maximum length of 128.
 */
package org.talend.transform.flattener.editor;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class FlatteningPreferencesInitializer extends AbstractPreferenceInitializer {

    public FlatteningPreferencesInitializer() {
        super();
    }

    @Override
    public void initializeDefaultPreferences() {
        // Initialize the max length of a column
        TransformFlattenerPlugin.getDefault().getPreferenceStore().setDefault(
                FlatteningPreferences.COLUMN_NAME_MAX_LENGTH_ENABLED_KEY,
                FlatteningPreferences.COLUMN_NAME_MAX_LENGTH_ENABLED_DEFAULT_VALUE);
        // setDefault fills only the default layer, so a value the user has already stored still
        // takes precedence.
        TransformFlattenerPlugin.getDefault().getPreferenceStore().setDefault(
                FlatteningPreferences.COLUMN_NAME_MAX_LENGTH_KEY,
                FlatteningPreferences.COLUMN_NAME_MAX_LENGTH_DEFAULT_VALUE);
    }
    

}
