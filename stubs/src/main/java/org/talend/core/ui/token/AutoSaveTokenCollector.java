// Stand-in for the host studio's AutoSaveTokenCollector (org.talend.core.ui.token): a collector of usage figures of
// the current project, kept in the collector's preference; the stand-in sends them nowhere.
package org.talend.core.ui.token;

import org.eclipse.jface.preference.IPreferenceStore;

import us.monoid.json.JSONObject;

public abstract class AutoSaveTokenCollector {

    public abstract JSONObject getTokenDetailsForCurrentProject() throws Exception;

    protected abstract String getPreferenceKey() throws Exception;

    protected abstract IPreferenceStore getPreferenceStore() throws Exception;

    /** Collects the figures of the current project and keeps them in the preference. */
    public JSONObject collect() throws Exception {
        JSONObject details = getTokenDetailsForCurrentProject();
        getPreferenceStore().setValue(getPreferenceKey(), details.toString());
        return details;
    }
}
