// Stand-in for m2e's MavenModelManager (org.eclipse.m2e.core.embedder), which no registry serves: reads pom files
// of the workspace.
package org.eclipse.m2e.core.embedder;

import java.io.IOException;
import java.io.InputStream;

import org.apache.maven.model.Model;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.pull.XmlPullParserException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Unlike m2e's class, this stub only reads pom files; it cannot create them.
 */
public class MavenModelManager {

    public Model readMavenModel(IFile pomFile) throws CoreException {
        try (InputStream input = pomFile.getContents()) {
            return new MavenXpp3Reader().read(input);
        } catch (IOException | XmlPullParserException e) {
            throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.m2e.core", e.getMessage(), e)); //$NON-NLS-1$
        }
    }
}
