// Stand-in for the host studio's PomUtil (org.talend.designer.maven.utils): writes a Maven model to a pom file of
// the workspace.
package org.talend.designer.maven.utils;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public final class PomUtil {

    private PomUtil() {
    }

    public static void savePom(IProgressMonitor monitor, Model model, IFile pomFile) throws Exception {
        StringWriter writer = new StringWriter();
        new MavenXpp3Writer().write(writer, model);
        ByteArrayInputStream content = new ByteArrayInputStream(writer.toString().getBytes(StandardCharsets.UTF_8));
        if (pomFile.exists()) {
            pomFile.setContents(content, true, false, monitor);
        } else {
            pomFile.create(content, true, monitor);
        }
    }
}
