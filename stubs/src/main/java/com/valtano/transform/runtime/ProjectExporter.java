// Stand-in for the host's runtime model: exports a project as a zip archive, for the runtime to load
package com.valtano.transform.runtime;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;

public class ProjectExporter {

    public enum OptimizationOptions {
        EXPORT_ALL, MAPS_AND_DEPENDENCIES
    }

    /**
     * The whole project folder (whatever the option) in an archive of the temporary folder.
     */
    public URL createZipFile(IProject project, String projectName, String originalProjectName, boolean dataProject,
            OptimizationOptions options) throws IOException {
        return zip(project.getLocation().toFile().toPath(), projectName);
    }

    public URL createZipFile(URL projectUrl, String projectName, String originalProjectName, boolean dataProject,
            boolean exportAll) throws IOException {
        try {
            return zip(new File(projectUrl.toURI()).toPath(), projectName);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static URL zip(Path folder, String projectName) throws IOException {
        File zip = File.createTempFile(projectName, ".zip");
        zip.deleteOnExit();
        try (OutputStream out = Files.newOutputStream(zip.toPath());
                ZipOutputStream zos = new ZipOutputStream(out);
                Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                zos.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zos);
                zos.closeEntry();
            }
        }
        return zip.toURI().toURL();
    }
}
