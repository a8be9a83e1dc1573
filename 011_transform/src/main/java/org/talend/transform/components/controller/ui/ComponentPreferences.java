package org.talend.transform.components.controller.ui;

import org.talend.transform.components.ComponentPlugin;

/**
 * This represents the preferences for this package.
 */
public class ComponentPreferences {

    /**
     * Every key below starts with this prefix, so changing it changes where all stored values are
     * looked up.
     */
    private static final String PREF_PREFIX = "org.talend.transform.components.";

    /**
     * Private constructor
     */
    private ComponentPreferences() {
    }

    /** Preference for thmap configuration warning */
    public static final String THMAP_CONFIGURATION_WARNING = PREF_PREFIX + "VerifConnetionWarning";

    public static final boolean DEFAULT_THMAP_CONFIGURATION_WARNING = false;

    /**
     * Preference for disabling Java reflection in code generated for the thMap transformer or RowGenerator.
     */
    public static final String THMAP_CODEGENERATION_DISABLEREFLECTION = PREF_PREFIX + "DisableJavaReflection";

    /**
     * Default value for disabled code generation for the thMap transformer or RowGenerator. Default is <code>false</code>
     * (=enable Java reflection).
     */
    public static final boolean DEFAULT_THMAP_CODEGENERATION_DISABLEREFLECTION = false;

    /**
     * Preference for the map type. <br>
     * <b>Default value</b>: none
     * @see MapTypePreference
     */
    public static final String THMAP_MAP_TYPE_PREFERENCE  = PREF_PREFIX + "thmap.MapTypePreference";
    
    /**
     * Default value: {@link MapTypePreference#NONE}
     */
    public static final MapTypePreference DEFAULT_THMAP_MAP_TYPE_PREFERENCE  = MapTypePreference.NONE;

    /**
     * Get Component Map Type Preference.
     * @return {@link MapTypePreference}
     */
    public static MapTypePreference getComponentMapTypePreference() {
        // The stored string must be an exact MapTypePreference constant name; valueOf throws
        // IllegalArgumentException for anything else.
        String pref = ComponentPlugin.getDefault().getPreferenceStore().getString(ComponentPreferences.THMAP_MAP_TYPE_PREFERENCE);
        return MapTypePreference.valueOf(pref);
    }

    /**
     * Set Component Map Type Preference.
     * @param mapTypePreference the Component Map Type Preference
     */
    public static void setComponentMapTypePreference(MapTypePreference mapTypePreference) {
        // Stored as the constant name; a null argument throws NullPointerException.
        ComponentPlugin.getDefault().getPreferenceStore().setValue(ComponentPreferences.THMAP_MAP_TYPE_PREFERENCE, mapTypePreference.name());
    }
}
