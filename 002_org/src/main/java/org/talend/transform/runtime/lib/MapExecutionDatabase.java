/*
 * Holds database connection properties loaded from the classpath and a cache of DataSource objects
 * built from them, and runs SQL lookups and updates against those sources. setUp must run first:
 * it reads each file in the project's database-properties folder into a Properties object keyed by
 * the file's base name. getDataSource combines one database's properties with the execution
 * parameters into a DatabaseConfig and reuses one cached DataSource per database id and config
 * hash code. lookup and update both get their source that way. close shuts the sources that are
 * Closeable and empties both maps.
 */
package org.talend.transform.runtime.lib;

import java.io.Closeable;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.talend.transform.apache.commons.io.FilenameUtils;
import org.talend.transform.io.db.DataSourceFactory;
import org.talend.transform.io.db.DatabaseConfig;
import org.talend.transform.io.db.DatabaseLookup;
import org.talend.transform.io.utils.ClassPathUtils;
import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.ResourceLocation;
import org.talend.transform.runtime.common.RuntimeSupportDatabase;

public class MapExecutionDatabase {

    /**
     * Database id (properties file base name) to its connection properties, filled by setUp.
     */
    private Map<String,Properties> _databasesProperties = new ConcurrentHashMap<>();
    /**
     * Cache keyed by database id followed by the config hash code, so each distinct configuration
     * of a database gets its own DataSource.
     */
    private final Map<String,DataSource> _dataSources = new ConcurrentHashMap<>();

    public void setUp(ClassLoader cl, ResourceLocation resourceLocation) {
        try {
            // putAll merges, so calling setUp again adds ids and replaces any with the same name
            // rather than clearing earlier ones.
            _databasesProperties.putAll(getDatabaseProperties(cl, resourceLocation.getProjectName()));
        } catch (IOException e) {
            // A read failure becomes a configuration exception whose message names the resource
            // location.
            throw new MapConfigurationException(Messages.getMessage("MapExecutorImpl.DatabasesConfigFailed", resourceLocation), e);
        }
    }
    
    public DataSource getDataSource(String databaseId, Map<String,Object> execParms) {
        Properties dbProps = getDatabaseProperties(databaseId);
        DatabaseConfig cfg = new DatabaseConfig(dbProps, execParms);
        // For id "orders" and a config hash code of 42 the key is "orders42"; execution parameters
        // that change the config hash get a separate cached source.
        String key = databaseId + cfg.hashCode();
        // computeIfAbsent on the concurrent map builds the DataSource only when the key is new;
        // later calls with the same key reuse it.
        return _dataSources.computeIfAbsent(key, k -> DataSourceFactory.getDataSource(cfg));
    }
    
    public Properties getDatabaseProperties(String databaseId) {
        Properties dbProps = _databasesProperties.get(databaseId);
        // An id that setUp never loaded, or any id after close, fails here with an execution
        // exception instead of returning null.
        if (dbProps == null)
            throw new MapExecutionException(Messages.getMessage("MapExecutorImpl.MissingDatabaseProperties", databaseId));
        return dbProps;
    }
    
    public String lookup(String databaseId, Map<String,Object> execParms, String sqlSelect, List<String> parms, List<String> parmTypes) {
        DataSource dataSource = getDataSource(databaseId, execParms);
        return DatabaseLookup.lookup(dataSource, sqlSelect, parms, parmTypes);
    }
    
    public void update(String databaseId, Map<String,Object> execParms, String sqlUpdate, List<String> parms, List<String> parmTypes) {
        DataSource dataSource = getDataSource(databaseId, execParms);
        DatabaseLookup.update(dataSource, sqlUpdate, parms, parmTypes);
    }
    
    public void close() {
        // Only Closeable sources are closed; an IOException from one is dropped so the remaining
        // sources still get closed.
        _dataSources.values().stream().filter(ds -> ds instanceof Closeable).forEach(ds -> { try { ((Closeable)ds).close(); } catch (IOException e) {} });
        _dataSources.clear();
        // After this, getDataSource throws for every id until setUp runs again.
        _databasesProperties.clear();
    }

    /**
     * Returns an empty map when the project has no database-properties folder on the classpath;
     * the LinkedHashMap keeps the order the folder listing gives.
     */
    public Map<String,Properties> getDatabaseProperties(ClassLoader cl, String projectName) throws IOException {
        Map<String,Properties> res = new LinkedHashMap<>();
        String projectResourcePath = MapExecutorConfig.getConfigResourcePath(projectName);
        String dbPropertiesFolder = RuntimeSupportDatabase.getDatabasesPropertiesFolder(projectResourcePath);
        if (ClassPathUtils.resourceExists(cl, dbPropertiesFolder)) {
            List<String> fileNames = ClassPathUtils.getFilesFromResourceFolderContent(cl, dbPropertiesFolder);
            for (String fileName : fileNames) {
                // A file "mydb.properties" is stored under "mydb"; two files with the same base
                // name leave only the later one.
                res.put(FilenameUtils.getBaseName(fileName), DatabaseConfig.getProperties(cl, fileName));
            }
        }
        return res;
    }
}
