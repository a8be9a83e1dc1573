// Stand-in for the host studio's SvnHook (org.talend.core.repository.svn): a plug-in's say in the files of a
// project shared on a version-control server.
package org.talend.core.repository.svn;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;

public interface SvnHook {

    void unloadAndRemoveResources(Collection<String> changedPaths);

    /** Whether the file is shared: true, false, or null to leave it to other hooks. */
    Boolean accept(IPath projectRelativePath);
}
