/*
 * Builds project folder paths and "__tdm"-prefixed export folder paths, writes configuration
 * objects or text into files in a temporary directory chosen from a path, and registers each
 * file's URL with an export resource under an export folder path. Subclasses pick the destination
 * folder with getConfigFilesPath and then call exportInConfig, exportOutConfig or createFile.
 * exportDatabaseProperties writes one properties file per database entry plus a ".content" file
 * listing them. The set of listed names lives on the instance and is never cleared, so each later
 * call's listing also carries the names written by earlier calls.
 */
package org.talend.transform.components;

import com.valtano.transform.ioconfig.MapDatabasePropertiesProvider;
import com.valtano.transform.map.MapNode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.talend.core.utils.TalendQuoteUtils;
import org.talend.repository.documentation.ExportFileResource;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigBase;

public abstract class IOConfigExporterBase {

    private static final String CONFIG_FILE_EXTENSION = "json"; //$NON-NLS-1$

    private static final String OUTPUT_CONFIG_FILE_NAME = "outprops"; //$NON-NLS-1$

    private static final String IN_CONFIG_FILE_NAME = "inprops"; //$NON-NLS-1$

    private static final String PROPERTIES_FILES_EXTENSION = "properties"; //$NON-NLS-1$

    private static final String CONTENT_FILE_EXTENSION = "content"; //$NON-NLS-1$

    private final TDMResourceUtils _tdmResourceUtils = new TDMResourceUtils();

    private Set<String> _databasePropertiesFiles;

    /**
     * The result always starts and ends with "/", for example ("P", "Maps") gives "/P/Maps/",
     * which getRelativePath uses as a prefix to strip.
     */
    public String getFolderPath(String projectName, String folderType) {
        return new StringBuilder("/").append(projectName).append("/").append(folderType).append("/").toString();
   }

    /**
     * A null or empty path gives the bare folder, "__tdm/P/Maps/". Otherwise quotes are removed
     * and a "/P/Maps/" prefix is made relative, so "/P/Maps/a/b" becomes "a/b" before clearPath,
     * and the result always ends with "/".
     */
    public String getConfigFilesPath(String projectName, String folderType, String path) {
        if (path == null || path.isEmpty()) {
            return new StringBuilder("__tdm").append(getFolderPath(projectName, folderType)).toString();
        }
        path = getRelativePath(projectName, folderType, path);
        path = TDMResourceUtils.clearPath(path, "/"); //$NON-NLS-1$
        return new StringBuilder("__tdm").append(getFolderPath(projectName, folderType)) //$NON-NLS-1$
                .append(path)
                .append("/").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String getConfigFolderPath(String projectName, String folderType) {
        return getConfigFilesPath(projectName, folderType, null);
    }

    /**
     * A path that does not start with the folder path is returned with only its quotes removed.
     */
    public String getRelativePath(String projectName, String folderType, String path) {
        path = TalendQuoteUtils.removeQuotes(path);
        String folderPath = getFolderPath(projectName, folderType);
        if (path.startsWith(folderPath)) {
            // Eclipse Path drops the matching leading segments, so "/P/Maps/a/b" against
            // "/P/Maps/" yields "a/b".
            path = new Path(path).makeRelativeTo(new Path(folderPath)).toString();
        }
        return path;
    }

    public void exportOutConfig(String path, String configFilesPath, IOConfig config, ExportFileResource efr) throws IOException {
        exportIOConfig(path, configFilesPath, config, efr, Direction.OUTPUT);
    }

    public void exportInConfig(String path, String configFilesPath, IOConfig config, ExportFileResource efr) throws IOException {
        exportIOConfig(path, configFilesPath, config, efr, Direction.INPUT);
    }

    /**
     * A null config writes and registers nothing. Otherwise the file is named "inprops.json" or
     * "outprops.json" by direction, written into the temp directory for path, and registered under
     * configFilesPath.
     */
    private void exportIOConfig(String path, String configFilesPath, IOConfig config, ExportFileResource efr, Direction dir) throws IOException {
        if (config == null) {
            return;
        }
        String name = dir == Direction.INPUT ? IN_CONFIG_FILE_NAME : OUTPUT_CONFIG_FILE_NAME;
        URL jsonURL = createFile(path, config, name, CONFIG_FILE_EXTENSION);

        efr.addResource(configFilesPath, jsonURL);
    }

    /**
     * The file name is name + "." + extension, and String.valueOf turns a null name into "null".
     * Repeated calls with the same path, name and extension target the same file.
     */
    public URL createFile(String path, IOConfigBase config, String name, String extension) throws IOException {
        File tempDir = TDMResourceUtils.getTempDir(path);

    	File configFile = new File(tempDir, new StringBuilder(String.valueOf(name)).append(".").append(extension).toString()); //$NON-NLS-1$
        config.serialize(configFile);
        return configFile.toURI().toURL();
    }

    /**
     * Text is written as UTF-8. Closing the BufferedWriter also closes the writer and stream it
     * wraps. Any IOException from writing or closing is rethrown wrapped in a new IOException.
     */
    public URL createFile(String path, String content, String name, String extension) throws IOException {
        File tempDir = TDMResourceUtils.getTempDir(path);

        File file = new File(tempDir, new StringBuilder(String.valueOf(name)).append(".").append(extension).toString()); //$NON-NLS-1$
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;

        try {
            fos = new FileOutputStream(file);
            osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8.name());
            bw = new BufferedWriter(osw);
            bw.write(content);
        } catch (IOException e) {
            throw new IOException(e);
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException ex) {
                throw new IOException(ex);
            }
        }
        return file.toURI().toURL();
    }

    public IProject getIProject(String projectName) throws IOException {
        return _tdmResourceUtils.getProject(projectName, new String[1]);
    }

    /**
     * Each map entry's key becomes the file name, so key "db1" is written as "db1.properties"
     * through Properties.store and added to the export.
     */
    public void exportDatabaseProperties(MapNode mapNode, ExportFileResource efr, String projectName) throws IOException {
        Map<String, Properties> props = MapDatabasePropertiesProvider.getDatabaseProperties(mapNode);
        // With no database properties, no files are written and the name set is left untouched.
        if (props.isEmpty()) {
            return;
        }
        // Both the temp directory and the export folder come from "__tdm/<project>/Databases/", so
        // every database file of every map lands in one shared folder.
        String sbConfigFolderPath = getConfigFolderPath(projectName, "Databases"); //$NON-NLS-1$
        // The set is created lazily and only ever grows, so repeated names collapse into one
        // entry.
        if (_databasePropertiesFiles == null) {
            _databasePropertiesFiles = new HashSet<>();
        }
        for (Map.Entry<String, Properties> kv : props.entrySet()) {
            StringWriter sw = new StringWriter();
            kv.getValue().store(sw, null);
            URL propsURL = createFile(sbConfigFolderPath, sw.toString(), kv.getKey(), PROPERTIES_FILES_EXTENSION);
            efr.addResource(sbConfigFolderPath, propsURL);
            StringBuilder sb = new StringBuilder();
            sb.append(kv.getKey());
            sb.append(".");
            sb.append(PROPERTIES_FILES_EXTENSION);
            _databasePropertiesFiles.add(sb.toString());
        }
        StringBuilder sb = new StringBuilder();
        _databasePropertiesFiles.forEach(s -> {
            sb.append(s);
            sb.append("\n");
        });
        // With an empty name the file is ".content". It holds one line per collected name in
        // HashSet order, for example "db1.properties\ndb2.properties\n".
        URL contentURL = createFile(sbConfigFolderPath, sb.toString(), "", CONTENT_FILE_EXTENSION); //$NON-NLS-1$

        efr.addResource(sbConfigFolderPath, contentURL);
    }
}
