/*
 * Holds the preference key and its default that decide whether flattener output is exported as a
 * studio schema.
 */
package org.talend.transform.views.flattener;

public class StudioSchemaPreferences {

	public static final String GENERATE_STUDIO_SCHEMA_PREF = "org.talend.transform.views.flattener.GenerateStudioSchema";

	public static final boolean GENERATE_STUDIO_SCHEMA_DEFAULT_VALUE = true;
}
