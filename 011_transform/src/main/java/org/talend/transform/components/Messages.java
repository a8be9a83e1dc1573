/*
 * Declares the localized message strings for this bundle. When the class loads, Eclipse's NLS
 * machinery fills each public static String field with the entry of the same name from the
 * messages properties bundle. Callers read the fields directly, or pass them to NLS.bind to
 * substitute arguments.
 */
package org.talend.transform.components;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
public class Messages extends NLS {

	/**
	 * Base name of the properties bundle read by the static initializer. Renaming or moving that
	 * bundle means changing this value too.
	 */
	private static final String BUNDLE_NAME = "org.talend.transform.components.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a key in the bundle, because NLS fills the fields by field name;
	 * renaming a field without renaming its key breaks the lookup.
	 */
	public static String ComponentMapConfigExporter_mapPathStatusDesc;

	public static String ComponentMapConfigExporter_missing_exporter_error;

	public static String ComponentMapType_dsqlMap_description;

	public static String ComponentMapType_dsqlMap_name;

	public static String ComponentMapType_stdMap_description;

	public static String ComponentMapType_stdMap_name;

	public static String DSQLMapCreator_create_error;

	public static String ExportDependencyProvider_exportProject_contents_err;

	public static String ExportDependencyProvider_exportProject_err1;

	public static String ExportDependencyProvider_exportProject_err2;

	public static String ExportDependencyProvider_invalidJarUrl_err;

	public static String ExportDependencyProvider_invalidPluginUrl_err;

	public static String ExportDependencyProvider_projectNotFound_err;

	public static String ExportDependencyProvider_zipFile_err;
    
    public static String ExportDependencyProvider_mapPathError;

	public static String IOConfigExporter_xQueryProblems;

	public static String RuntimePreferencePage_disableOptimizationOfProjectExportDescription;

	public static String RuntimePreferencePage_disableOptimizationOfProjectExportLabel;

	public static String THMapMultiConnectionWizard_cMap_wizard_title;

	public static String THMapMultiConnectionWizard_cmap_wizardTitle;

	public static String THMapMultiConnectionWizard_tHMap_wizard_title;

	public static String THMapMultiConnectionWizard_thMap_wizardTitle;

	public static String TransformClasspathAdjuster_mapConfig_err_dlgTitle;

	public static String TransformClasspathAdjuster_undefined_map_path;

    public static String TransformClasspathAdjuster_map_uses_deleted_representation;

	public static String TransformClasspathAdjuster_unable_to_generate_configuration;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Has no instances; the class is used only through its static fields.
	 */
	private Messages() {
	}

}
