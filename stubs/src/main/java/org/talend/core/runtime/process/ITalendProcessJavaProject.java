// Stand-in for the host studio's ITalendProcessJavaProject (org.talend.core.runtime.process): the Java project in
// which a job is built.
package org.talend.core.runtime.process;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public interface ITalendProcessJavaProject {

    IProject getProject();

    IFolder getResourcesFolder();
}
