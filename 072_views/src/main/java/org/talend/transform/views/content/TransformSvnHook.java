package org.talend.transform.views.content;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;
import org.talend.core.repository.svn.SvnHook;

public class TransformSvnHook implements SvnHook {

    public void unloadAndRemoveResources(Collection<String> changedPaths) {
        // Nothing to do
    }

    /**
     * Returns null to leave other paths undecided, and false only for pom.xml or assembly.xml
     * outside the top-level "poms" folder.
     */
    public Boolean accept(IPath projectRelativePath) {
        String top = projectRelativePath.segment(0);
        String last = projectRelativePath.lastSegment();
        if (top.equals("poms") || (!last.equals("assembly.xml") && !last.equals("pom.xml"))) {
            return null;
        } else {
            // reject pom.xml and assembly.xml files that are outside the "poms" folder
            return false;
        }
    }
}
