// Stand-in for the host's core editor services: checks the class path of a project before a test run
package com.valtano.transform;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class TransformTestRunClassPathUtil {

    /**
     * Fails when an entry of the project's class path does not exist.
     */
    public static void check(IProject project) throws CoreException {
        for (String path : ClasspathModel.getClasspathList(project)) {
            if (!new java.io.File(path).exists()) {
                throw new IllegalStateException("The class path entry " + path + " does not exist");
            }
        }
    }
}
