/*
 * Registers default values in the component plug-in's preference store for the configuration
 * warning, the option that disables reflection in generated code, and the map type. A default is
 * used only when no explicit value has been stored.
 */
package org.talend.transform.components.controller.ui;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.transform.components.ComponentPlugin;

/**
 * Default values for Component preferences.
 */
public class ComponentPreferenceInitializer extends AbstractPreferenceInitializer {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences() {
        IPreferenceStore preferenceStore = ComponentPlugin.getDefault().getPreferenceStore();
        preferenceStore.setDefault(ComponentPreferences.THMAP_CONFIGURATION_WARNING,
                ComponentPreferences.DEFAULT_THMAP_CONFIGURATION_WARNING);
        preferenceStore.setDefault(ComponentPreferences.THMAP_CODEGENERATION_DISABLEREFLECTION,
                ComponentPreferences.DEFAULT_THMAP_CODEGENERATION_DISABLEREFLECTION);
        // Stored as the enum constant's name so that ComponentPreferences can read it back with
        // MapTypePreference.valueOf.
        preferenceStore.setDefault(ComponentPreferences.THMAP_MAP_TYPE_PREFERENCE,
                ComponentPreferences.DEFAULT_THMAP_MAP_TYPE_PREFERENCE.name());
    }
}
