// Stand-in for the host studio's AbstractGitPulledEventListener (org.talend.repository.gitprovider.core): told of
// the files a pull of a shared project changed, among those under its filter paths.
package org.talend.repository.gitprovider.core;

import java.util.Collection;
import java.util.List;

public abstract class AbstractGitPulledEventListener {

    public abstract void onNotify(GitHandler gitHandler, Collection<IGitChangedFile> changedFiles) throws Exception;

    /** The project folders whose changes the listener wants. */
    public abstract List<String> getFilterPaths(String projectTechName);
}
