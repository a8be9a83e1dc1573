// Stand-in for the host studio's IJobPomExtension (org.talend.designer.maven.tools.extension): a plug-in's change
// of the pom of a job being built, with the build's arguments.
package org.talend.designer.maven.tools.extension;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IJobPomExtension {

    void updatePom(IProgressMonitor monitor, IFile pomFile, Map<String, Object> args);
}
