package org.talend.transform.io.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.avro.generic.GenericRecord;
import org.talend.transform.io.config.ConfigSerDe;

/**
 * The configuration files of an exported map: where they stand in an export (folders
 * {@code __tdm/<project>/<kind>/<path>/}, as the runtime reads them) and the files written before
 * they are exported, in a working folder of this process in the temporary directory.
 */
public class ConfigFileUtils {

    private static final String EXPORT_ROOT = "__tdm";

    /** Made once a process, so that exports of other processes do not write over its files. */
    private static File workingFolder;

    private ConfigFileUtils() {
    }

    /**
     * The folder of an export holding the configuration files of a resource, e.g. ("Shop", "Maps",
     * "orders") gives "__tdm/Shop/Maps/orders/"; a null path gives the folder of the kind,
     * "__tdm/Shop/Databases/".
     */
    public static String getConfigFilesPath(String projectName, String folderName, String path) {
        StringBuilder sb = new StringBuilder(EXPORT_ROOT).append('/').append(projectName).append('/')
                .append(folderName).append('/');
        if (path != null) {
            String cleared = path.replaceAll("^/+|/+$", "");
            if (!cleared.isEmpty()) {
                sb.append(cleared).append('/');
            }
        }
        return sb.toString();
    }

    /**
     * Writes the text into the file {@code <name>.<extension>} of the working folder of the path.
     *
     * @return the URL of the file
     */
    public static URL createFile(String path, String content, String name, String extension) throws IOException {
        File file = getWorkingFile(path, name, extension);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.toURI().toURL();
    }

    /**
     * Writes the record in Avro JSON encoding into the file {@code <name>.<extension>} of the working
     * folder of the path.
     *
     * @return the URL of the file
     */
    public static <D extends GenericRecord> URL createFile(String path, D config, String name, String extension)
            throws IOException {
        File file = getWorkingFile(path, name, extension);
        ConfigSerDe.serialize(config, file);
        return file.toURI().toURL();
    }

    private static synchronized File getWorkingFile(String path, String name, String extension) throws IOException {
        if (workingFolder == null) {
            workingFolder = Files.createTempDirectory("tdm-config").toFile();
        }
        File folder = new File(workingFolder, path);
        Files.createDirectories(folder.toPath());
        return new File(folder, name + "." + extension);
    }
}
