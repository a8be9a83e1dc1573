// Stand-in for the host studio's IPomJobExtension (org.talend.designer.maven.tools.creator): a plug-in's change of
// the pom of a job being built.
package org.talend.designer.maven.tools.creator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IPomJobExtension {

    void updatePom(IProgressMonitor monitor, IFile pomFile);
}
