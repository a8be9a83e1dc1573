/*
 * Key and default value of the project-export optimization preference, shared by the initializer
 * and the page.
 */
package org.talend.transform.components;

public class RuntimePreferences {
    public static final String DISABLE_OPTIMIZATION_OF_PROJECT_EXPORT_PREF = "org.talend.transform.components.DisableOptimizationOfProjectExport"; //$NON-NLS-1$

    /**
     * False, so optimization is on unless the user turns it off.
     */
    public static final boolean DISABLE_OPTIMIZATION_OF_PROJECT_EXPORT_DEFAULT_VALUE = false;
}
