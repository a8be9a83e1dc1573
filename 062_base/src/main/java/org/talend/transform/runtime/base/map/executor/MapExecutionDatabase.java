/*
 * Holds database properties keyed by database id and lazily creates DataSource objects from them
 * for SQL lookups and updates. Properties come either from per-database files in a project's
 * resource folder or from a ready map, and both setUp calls add to what is already stored. Data
 * sources are cached per id and configuration. close shuts the closeable ones and forgets both
 * maps.
 */
package org.talend.transform.runtime.base.map.executor;

import java.io.Closeable;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.talend.transform.io.db.DataSourceFactory;
import org.talend.transform.io.db.DatabaseConfig;
import org.talend.transform.io.db.DatabaseLookup;
import org.talend.transform.io.utils.ClassPathUtils;
import org.talend.transform.runtime.base.executor.ExecutorConfigBase;
import org.talend.transform.runtime.base.utils.FilenameUtils;
import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.ResourceLocation;
import org.talend.transform.runtime.common.RuntimeSupportDatabase;

/**
 * Supports databases in MapExecutor
 */
public class MapExecutionDatabase {
	private Map<String, Properties> _databasesProperties = new ConcurrentHashMap<>();
	private final Map<String, DataSource> _dataSources = new ConcurrentHashMap<>();

	public void setUp(ClassLoader cl, ResourceLocation resourceLocation) {
		try {
			// An IOException while listing or reading the files becomes a
			// MapConfigurationException naming the resource location.
			_databasesProperties.putAll(getDatabaseProperties(cl, resourceLocation.getProjectName()));
		}
		catch (IOException e) {
			throw new MapConfigurationException(Messages.getMessage("MapExecutionDatabase.DatabasesConfigFailed", resourceLocation), e);
		}
	}

	public void setUp(Map<String, Properties> databaseProperties) {
		_databasesProperties.putAll(databaseProperties);
	}

	public DataSource getDataSource(String databaseId, Map<String, Object> execParms) {
		Properties dbProps = getDatabaseProperties(databaseId);

		DatabaseConfig cfg = new DatabaseConfig(dbProps, execParms);
		// The key joins the id with the DatabaseConfig hash, so the same database under
		// configurations with different hashes gets separate data sources; id db1 with hash 42
		// gives key db142.
		String key = databaseId + cfg.hashCode();

		return _dataSources.computeIfAbsent(key, k -> DataSourceFactory.getDataSource(cfg));
	}

	public Properties getDatabaseProperties(String databaseId) {
		// Slashes become underscores before the lookup, so sales/orders is found under
		// sales_orders; an unknown id throws MapExecutionException.
		databaseId = databaseId.replaceAll("/", "_");
		Properties dbProps = _databasesProperties.get(databaseId);

		if (dbProps == null)
			throw new MapExecutionException(Messages.getMessage("MapExecutionDatabase.MissingDatabaseProperties", databaseId));
		return dbProps;
	}

	public String lookup(String databaseId, Map<String, Object> execParms, String sqlSelect, List<String> parms, List<String> parmTypes) {
		DataSource dataSource = getDataSource(databaseId, execParms);
		return DatabaseLookup.lookup(dataSource, sqlSelect, parms, parmTypes);
	}

	public void update(String databaseId, Map<String, Object> execParms, String sqlUpdate, List<String> parms, List<String> parmTypes) {
		DataSource dataSource = getDataSource(databaseId, execParms);
		DatabaseLookup.update(dataSource, sqlUpdate, parms, parmTypes);
	}

	public void close() {
		// Only data sources implementing Closeable are closed, and a failing close is ignored so
		// the others still close.
		_dataSources.values().stream()
							 .filter(ds -> ds instanceof Closeable)
							 .forEach( ds -> {
								try {
									((Closeable) ds).close();
								} catch (IOException e) {
									// Ignore
								}
							});
		// Clearing the properties too means getDataSource throws until setUp is called again.
		_dataSources.clear();
		_databasesProperties.clear();
	}

	/**
	 * Return properties defined in a project folder
	 *
	 * @param cl loader for reading properties file
	 * @param projectName directory containing the properties file
	 * @return project properties
	 */
	public Map<String, Properties> getDatabaseProperties(ClassLoader cl, String projectName) throws IOException {
		Map<String, Properties> res = new LinkedHashMap<>();
		String projectResourcePath = ExecutorConfigBase.getConfigResourcePath(projectName);

		String dbPropertiesFolder = RuntimeSupportDatabase.getDatabasesPropertiesFolder(projectResourcePath);
		// If the folder is absent, an empty map is returned rather than an error.
		if (ClassPathUtils.resourceExists(cl, dbPropertiesFolder)) {
			List<String> fileNames = ClassPathUtils.getFilesFromResourceFolderContent(cl, dbPropertiesFolder);

			for (String fileName : fileNames) {
				// Keys are the FilenameUtils base names of the files; the LinkedHashMap keeps
				// listing order, and a later file with the same base name replaces an earlier one.
				res.put(FilenameUtils.getBaseName(fileName), DatabaseConfig.getProperties(cl, fileName));
			}
			return res;
		}
		return res;
	}
}
