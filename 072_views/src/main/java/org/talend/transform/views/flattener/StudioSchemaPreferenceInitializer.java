/*
 * Registers the default for the studio schema preference in the plugin's preference store, so
 * reads of the key return GENERATE_STUDIO_SCHEMA_DEFAULT_VALUE, which is true, until another value
 * is saved.
 */
package org.talend.transform.views.flattener;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.talend.transform.views.TransformViewPlugin;

public class StudioSchemaPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IPreferenceStore store = TransformViewPlugin.getDefault().getPreferenceStore();
		store.setDefault(StudioSchemaPreferences.GENERATE_STUDIO_SCHEMA_PREF, StudioSchemaPreferences.GENERATE_STUDIO_SCHEMA_DEFAULT_VALUE);
	}

}
