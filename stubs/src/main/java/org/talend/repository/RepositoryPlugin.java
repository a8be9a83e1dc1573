// Stand-in for the host studio's RepositoryPlugin (org.talend.repository): the repository plug-in's preferences.
package org.talend.repository;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Preferences live in an in-memory store that no file backs, unlike the studio plug-in's saved
 * store.
 */
public final class RepositoryPlugin {

    private static final RepositoryPlugin INSTANCE = new RepositoryPlugin();

    private final IPreferenceStore preferenceStore = new PreferenceStore();

    private RepositoryPlugin() {
    }

    public static RepositoryPlugin getDefault() {
        return INSTANCE;
    }

    public IPreferenceStore getPreferenceStore() {
        return preferenceStore;
    }
}
