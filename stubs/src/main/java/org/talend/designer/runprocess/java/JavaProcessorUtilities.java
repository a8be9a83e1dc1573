// Stand-in for the host studio's JavaProcessorUtilities (org.talend.designer.runprocess.java): the Java project in
// which the studio builds jobs, ".Java" in the workspace.
package org.talend.designer.runprocess.java;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.talend.core.runtime.process.ITalendProcessJavaProject;

public final class JavaProcessorUtilities {

    private JavaProcessorUtilities() {
    }

    public static ITalendProcessJavaProject getTalendJavaProject() {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(".Java"); //$NON-NLS-1$
        return new ITalendProcessJavaProject() {

            @Override
            public IProject getProject() {
                return project;
            }

            @Override
            public IFolder getResourcesFolder() {
                return project.getFolder("src/main/resources"); //$NON-NLS-1$
            }
        };
    }
}
