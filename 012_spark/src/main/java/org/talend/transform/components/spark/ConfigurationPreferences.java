/*
 * Saves and restores a component's sample file setting in instance-scope Eclipse preferences,
 * under a node path of project, job and component name. One lazily created shared object holds the
 * root node. Saving writes the configuration's sample files under one key and flushes; loading
 * reads that key back into the configuration.
 */
package org.talend.transform.components.spark;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.utils.StudioUtils;

public class ConfigurationPreferences {
    private static ConfigurationPreferences INSTANCE = null;

    private static final String SIGNATURE_FSFILES = "SIGNATURE_FSFILES"; //$NON-NLS-1$
    private static final String SIGNATURE_WSFILES = "SIGNATURE_WSFILES"; //$NON-NLS-1$

    private IEclipsePreferences preferences;

    private ConfigurationPreferences() {
        preferences = InstanceScope.INSTANCE.getNode("org.talend.transform.components.spark"); //$NON-NLS-1$
    }

    public static ConfigurationPreferences getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ConfigurationPreferences();
        }
        return INSTANCE;
    }

    /**
     * node() creates missing children, so save and load with the same job and component names in
     * the same current project reach one entry.
     */
    private Preferences getJobPreferenceNode(String jobName, String componentName) {
        IProject currentProject = StudioUtils.getCurrentProject();
        Preferences p = preferences.node(currentProject.getName());
        p = p.node(jobName);
        return p.node(componentName);
    }

    public void saveJobPreferences(String jobName, String componentName, IConfiguration config) {
        try {
            Preferences jobPrefs = getJobPreferenceNode(jobName, componentName);
            String sampleFiles = config.getSampleFiles();
            // When sample files are null, the stored value is left as it was and nothing is
            // flushed.
            if (sampleFiles != null) {
                jobPrefs.put(SIGNATURE_FSFILES, sampleFiles);
                // Flushing the root persists the new nested nodes along with the value.
                preferences.flush();
            }
        } catch (BackingStoreException e) {
            // nothing to do, done a best effort to save
        }
    }

    public void loadJobPreferences(String jobName, String componentName, IConfiguration config) {
        Preferences jobPrefs = getJobPreferenceNode(jobName, componentName);
        // If nothing was saved, the configuration gets an empty string, not null.
        config.setSampleFiles(jobPrefs.get(SIGNATURE_FSFILES, "")); //$NON-NLS-1$
    }
}
