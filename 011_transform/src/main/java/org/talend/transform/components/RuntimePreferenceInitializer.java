/*
 * Sets the default for the project-export optimization preference and registers a listener on the
 * plugin's preference store. Any later change in that store makes the listener clear every build
 * cache, so jobs are rebuilt with the new setting.
 */
package org.talend.transform.components;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.designer.maven.tools.BuildCacheManager;

public class RuntimePreferenceInitializer extends AbstractPreferenceInitializer {

    private static final Logger LOG = LoggerFactory.getLogger(RuntimePreferenceInitializer.class);

    @Override
    public void initializeDefaultPreferences() {

        // Uses the same plugin store that RuntimePreferencePage edits, so its edits fire the
        // listener below.
        IPreferenceStore prefStore = ComponentPlugin.getDefault().getPreferenceStore();

        // default to optimization:
        prefStore.setDefault(RuntimePreferences.DISABLE_OPTIMIZATION_OF_PROJECT_EXPORT_PREF,
                RuntimePreferences.DISABLE_OPTIMIZATION_OF_PROJECT_EXPORT_DEFAULT_VALUE);

        // The listener does not check which property changed; a change to any key in this store
        // clears the caches.
        prefStore.addPropertyChangeListener(new IPropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(
                            "Runtime preference has changed, we clean the Build Cache in order to be sure all the jobs will be re-built"); //$NON-NLS-1$
                }
                // Clears all caches, not just those of affected jobs, so the next build of every
                // job starts without cached results.
                BuildCacheManager.getInstance().clearAllCaches();
            }
        });
    }

}
