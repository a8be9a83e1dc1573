/*
 * Generates a DSQL script, input and output IOConfig JSON files and database properties files for
 * a DSQL map, and registers each written file with a delegate exporter before asking it to export.
 * It implements the exporter interface itself by forwarding to that delegate. Without a delegate,
 * registration and export throw IOConfigException. Database properties file names pile up in
 * _databasePropertiesFiles, so one instance used for several maps writes a growing content
 * listing.
 */
package org.talend.transform.dsql.config;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenConfig;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenerator;
import org.talend.transform.dsql.map.dsqlgen.GeneratedScript;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.utils.ConfigFileUtils;

/**
 * Exports DSQLMap-related configuration files
 * 
 * Uses a {@link DSQLConfigResourceExporter} to export the resources
 *
 */
public class DsqlMapConfigExporter implements DSQLConfigResourceExporter {

    /**
     * Three-space indent passed to the default script generator config.
     */
    private static final String TAB = "   ";
    private static final DsqlScriptGenConfig CONFIG = new DsqlScriptGenConfig(true, TAB);
    private static final String DSQL_SCRIPT_EXTENSION = "dsql";

    private final DSQLConfigResourceExporter _resourceExporter;
    private final DsqlScriptGenConfig _dsqlGeneratorConfig;
    private final DatabasePropertiesProvider _databasePropertiesProvider;
    /**
     * Grows across calls and is never cleared; each content file lists every name gathered so far.
     */
    private Set<String> _databasePropertiesFiles;


    /**
     * 
     * @param exporter the {@link DSQLConfigResourceExporter} to delegate the export of the files
     */
    public DsqlMapConfigExporter(DSQLConfigResourceExporter exporter) {
        // Delegates with no database properties provider, which is passed on to the properties
        // generator as null.
        this(exporter, null);
    }

    /**
     * 
     * @param exporter the {@link DSQLConfigResourceExporter} to delegate the export of the files
     * @param databasePropertiesProvider a {@link DatabasePropertiesProvider} to retrieve the Map-related database properties; may be null
     */
    public DsqlMapConfigExporter(DSQLConfigResourceExporter exporter,
            DatabasePropertiesProvider databasePropertiesProvider) {
        this(exporter, databasePropertiesProvider, CONFIG);
    }

    /** 
     * 
     * @param exporter the {@link DSQLConfigResourceExporter} to delegate the export of the files
     * @param databasePropertiesProvider a {@link DatabasePropertiesProvider} to retrieve the Map-related database properties; may be null
     * @param config the {@link DsqlScriptGenConfig} to trigger the DSQL script generation
     */
    public DsqlMapConfigExporter(DSQLConfigResourceExporter exporter,
            DatabasePropertiesProvider databasePropertiesProvider, DsqlScriptGenConfig config) {

        _resourceExporter = exporter;
        _dsqlGeneratorConfig = config;
        _databasePropertiesProvider = databasePropertiesProvider;
        _databasePropertiesFiles = new HashSet<>();
    }

    /**
     * Uses the map's name as the destination path.
     */
    public Map<String, Set<String>> exportMapConfigurationFiles(
            DSQLMap dsqlMap,
            String projectName,
            boolean exportRelated) throws Exception {

        return exportMapConfigurationFiles(
                dsqlMap, dsqlMap.getName(), projectName, exportRelated);
    }

    /**
     * Exports the generated configuration files (Json, DSQL, database properties)
     * 
     * @param dsqlMap the {@link DSQLMap} to export configuration for
     * @param destinationPath the folder where to export the files
     * @param exportRelated whether related assets should also be exported
     * @param projectName the name of the project the map belongs to
     * @throws Exception
     */
    public Map<String, Set<String>> exportMapConfigurationFiles(
            DSQLMap dsqlMap,
            String destinationPath,
            String projectName,
            boolean exportRelated) throws Exception {

        Map<String, Set<String>> exportedProjectsAndMaps = 
                generateMapConfigurationFiles(dsqlMap, destinationPath, projectName, exportRelated);

        // The delegate exports everything registered on it, including files registered by earlier
        // calls.
        export();

        return exportedProjectsAndMaps;
    }

    public Map<String, Set<String>> generateMapConfigurationFiles(
            DSQLMap dsqlMap,
            String destinationPath,
            String projectName,
            boolean exportRelated) throws Exception {

        // The script comes first because it runs checkMapElements, so a map missing an input or
        // output element fails before any IOConfig is built.
        exportDsqlScript(destinationPath, dsqlMap, projectName);

        DSQLMapElemConfigProvider elemConfigProvider = new DSQLMapElemConfigProvider(dsqlMap);
        IOConfig inConfig = elemConfigProvider.generateIOConfig(dsqlMap, dsqlMap.getInputMapElem(), Direction.INPUT);
        exportIOConfig(destinationPath, 
                ConfigFileUtils.getConfigFilesPath(projectName, "Maps", destinationPath), inConfig, Direction.INPUT);

        IOConfig outConfig = elemConfigProvider.generateIOConfig(dsqlMap, dsqlMap.getOutputMapElem(), Direction.OUTPUT);
        exportIOConfig(destinationPath, 
                ConfigFileUtils.getConfigFilesPath(projectName, "Maps", destinationPath), outConfig, Direction.OUTPUT);
        
        // Database config. files.
        exportDatabaseProperties(dsqlMap, destinationPath, projectName);
        
        // Returns one entry mapping the project name to a set holding the map's name. The
        // double-brace form creates anonymous HashMap and HashSet subclasses.
        return new HashMap<String, Set<String>>() {{
            put(projectName, new HashSet<String>() {{
                add(dsqlMap.getName());
            }});
        }};
    }
    
    private void exportDsqlScript(String destinationPath, DSQLMap dsqlMap, String projectId) throws IOException {

        checkMapElements(dsqlMap);

        DsqlScriptGenerator dsqlGenerator = new DsqlScriptGenerator(_dsqlGeneratorConfig);
        GeneratedScript generatedScript = dsqlGenerator.generate(
                dsqlMap, false, new NullProgressMonitor());

        // A null result or one without a script throws IOConfigException naming the destination
        // path, and nothing is registered.
        if (generatedScript != null && generatedScript.hasScript()) {

            String content = generatedScript.getScript();

            URL schemaURL = ConfigFileUtils.createFile(destinationPath,
                    content, "transform", DSQL_SCRIPT_EXTENSION);
            addResource(ConfigFileUtils.getConfigFilesPath(projectId, "Maps", destinationPath), schemaURL);

        } else {
            throw new IOConfigException(Messages.getMessage("scriptGenerationErr", destinationPath));
        }
    }

    private static void checkMapElements(DSQLMap dsqlMap) {

        // Both checks run, so a map missing both elements reports both messages in one exception,
        // separated by a space.
        StringBuffer errorMsgs = new StringBuffer();

        if (dsqlMap.getInputMapElem() == null) {
            errorMsgs.append(Messages.getMessage("missingMapElemErr", Direction.INPUT));
        } 
        if (dsqlMap.getOutputMapElem() == null) {
            errorMsgs.append(
                    (errorMsgs.length() > 0 ? " " : "") +
                    Messages.getMessage("missingMapElemErr", Direction.OUTPUT));
        }

        if (errorMsgs.length() > 0) {
            throw new IOConfigException(errorMsgs.toString().trim());
        }
    }

    private void exportIOConfig(String path, String configFilesPath, IOConfig config, Direction dir) throws IOException {

        if (config == null) {
            return;
        }

        // Input and output configs differ only in file name, "inprops" or "outprops".
        String name = dir == Direction.INPUT ? "inprops" : "outprops";
        URL jsonURL = ConfigFileUtils.createFile(path, config, name, "json");
        addResource(configFilesPath, jsonURL);
    }

    /**
     * Passes this instance to the generator, so anything it registers through it reaches the
     * delegate. Files go under the project's "Databases" folder, whose path is built without a
     * destination path.
     */
    public void exportDatabaseProperties(
            DSQLMap dsqlMap, String destinationPath, String projectName) throws IOException {

        DSQLMapDatabasePropertiesGenerator dbPropertiesGenerator =
                new DSQLMapDatabasePropertiesGenerator(projectName,
                        dsqlMap, _databasePropertiesProvider, this);

        String configFolderPath = ConfigFileUtils.getConfigFilesPath(projectName, "Databases", null);
        Set<String> propertiesFileNames = dbPropertiesGenerator.exportDatabaseProperties(configFolderPath);

        // If this map yields no properties files, no content file is written, even if earlier maps
        // added names.
        if (propertiesFileNames.isEmpty()) {
            return;
        }
        _databasePropertiesFiles.addAll(propertiesFileNames);

        StringBuilder sb = new StringBuilder();
        // HashSet order decides the line order. Each name ends with a newline, so three names give
        // three lines.
        _databasePropertiesFiles.forEach(s -> {
            sb.append(s);
            sb.append("\n");
        });

        // The content file is rewritten with the whole gathered list on each call and registered
        // again.
        URL contentURL = ConfigFileUtils.createFile(configFolderPath, sb.toString(), "", "content");
        addResource(configFolderPath, contentURL);
    }

    @Override
    public void addResource(String destinationConfigFilesPath, URL sourceLocationUrl) {
        // A null delegate is only detected here, so construction succeeds and the failure comes at
        // the first registration.
        if (_resourceExporter == null) {
            throw new IOConfigException(Messages.getMessage("noResourceExporter"));
        }

        _resourceExporter.addResource(destinationConfigFilesPath, sourceLocationUrl);
    }
    
    @Override
    public void export() throws Exception {
        if (_resourceExporter == null) {
            throw new IOConfigException(Messages.getMessage("noResourceExporter"));
        }

        _resourceExporter.export();
    }    
}
