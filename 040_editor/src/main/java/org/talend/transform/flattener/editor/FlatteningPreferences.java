package org.talend.transform.flattener.editor;

/**
 * Flattening Preferences keys and default values.
 */

public class FlatteningPreferences {
    /**
     * Preference that enabled/disabled the column name max length for Flattening process.
     */
    public static final String COLUMN_NAME_MAX_LENGTH_ENABLED_KEY = "org.talend.transform.flattener.editor.column.length.max.enabled"; //$NON-NLS-1$
    
    /**
     * Default value of the column name max length enabled/disabled preference.
     */
    public static final boolean COLUMN_NAME_MAX_LENGTH_ENABLED_DEFAULT_VALUE = false;

    
    /**
     * Preference that de define the column name max length for Flattening process.
     */
    public static final String COLUMN_NAME_MAX_LENGTH_KEY = "org.talend.transform.flattener.editor.column.length.max"; //$NON-NLS-1$
    
    /**
     * Default value of the column name max lenght preference.
     */
    public static final int COLUMN_NAME_MAX_LENGTH_DEFAULT_VALUE = 128;
    

    /**
     * Return true if Column Name limitation is enabled, otherwise return false.
     * 
     * @return boolean true is enabled, false otherwise
     */
    public static boolean isColumnNameLimitEnabled() {
        // Gives the stored value, or the default registered by FlatteningPreferencesInitializer
        // (false). If no default was registered, the store returns false.
        return TransformFlattenerPlugin.getDefault().getPreferenceStore().getBoolean(COLUMN_NAME_MAX_LENGTH_ENABLED_KEY);
    }

    /**
     * Sets the state of the <code>isColumnNameLimitEnabled</code> flag to the given value.
     * 
     * @param enable whether or not the colum name should be limited
     */
    public static void setColumnNameLimitEnabled(boolean enable) {
        // Shared by every FlattenerContext created after this call, since contexts read it only at
        // construction.
        TransformFlattenerPlugin.getDefault().getPreferenceStore().setValue(COLUMN_NAME_MAX_LENGTH_ENABLED_KEY, enable);
    }

    
    /**
     * Return the max value for a column name.
     * 
     * @return int max lenght for column name.
     */
    public static int getColumnNameMaxLength() {
        // Falls back to the registered default of 128, or 0 if none was registered. The value is
        // not range-checked, so zero or negative lengths come through unchanged.
        return TransformFlattenerPlugin.getDefault().getPreferenceStore().getInt(COLUMN_NAME_MAX_LENGTH_KEY);
    }
    
    /**
     * Sets the max length of the column name 
     * 
     * @param max int maximum lenght of a column name
     */
    public static void setColumnNameMaxLength(int max) {
        // No validation here. Any int, including zero or negative, is stored and read back by
        // later contexts.
        TransformFlattenerPlugin.getDefault().getPreferenceStore().setValue(COLUMN_NAME_MAX_LENGTH_KEY, max);
    }

}
