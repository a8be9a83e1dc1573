/*
 * Builds the list of database connections the transform editor can use from the Studio repository
 * of the current project. getAllConnection fetches the repository's metadata connection objects,
 * keeps the connection, JDBC and Tacokit JDBC types, and turns each one into a DatabaseNode
 * through generateDatabaseNodeFromDatabaseConnection, leaving out those whose node type stays
 * null. That conversion maps Studio type names to transform type names, takes the database name
 * and host:port either from a Tacokit JDBC URL or from the connection's own fields, and attaches
 * the driver jar URLs found by getStudioJarList. The jar lookup first walks a folder of the local
 * Maven repository and falls back to the project's temp/dbWizard folder only when that found
 * nothing.
 */
package org.talend.transform.views.extension;

import com.valtano.transform.EditorApi;
import com.valtano.transform.StudioDatabaseConnectionProvider;
import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.db.DatabaseTypeNode;
import com.valtano.transform.runtime.RuntimeEngineInternal;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.m2e.core.MavenPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.metadata.builder.connection.DatabaseConnection;
import org.talend.core.model.metadata.builder.connection.TacokitDatabaseConnection;
import org.talend.core.model.properties.DatabaseConnectionItem;
import org.talend.core.model.properties.Item;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.model.repository.ResourceModelUtils;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.ProjectManager;

/**
 * This class need for connect transform with Talend studio.
 * Implements StudioDatabaseConnectionProvider interface.
 */
public class StudioDatabaseConnectionProviderImpl implements StudioDatabaseConnectionProvider {
    private static final Logger LOG = LoggerFactory.getLogger(StudioDatabaseConnectionProviderImpl.class);

    /**
     *
     * @return List<DatabaseNode>
     */
    @Override
    public List<DatabaseNode> getAllConnection() {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        List<DatabaseNode> databases = new ArrayList<>();
        try {
            List<IRepositoryViewObject> repositoryItems =
                    factory.getAll(ProjectManager.getInstance().getCurrentProject(), ERepositoryObjectType.METADATA_CONNECTIONS, false, false);
            // Only objects of the three listed repository types go on to conversion; any other
            // type returned by getAll is skipped.
            repositoryItems.stream().filter(current -> current.getRepositoryObjectType().equals(ERepositoryObjectType.METADATA_CONNECTIONS)
                    || current.getRepositoryObjectType().equals(ERepositoryObjectType.JDBC)
                    || current.getRepositoryObjectType().equals(ERepositoryObjectType.METADATA_TACOKIT_JDBC)
            ).forEach(current -> {
                // The item is passed on as a plain Item; the conversion casts it to
                // DatabaseConnectionItem, so every kept object must carry that kind of item.
                Item currentItem = current.getProperty().getItem();
                DatabaseNode d = generateDatabaseNodeFromDatabaseConnection(currentItem, current);
                // A null node means the connection's type had no transform counterpart, so it is
                // left out of the result instead of being added without a type.
                if (d != null) {
                    databases.add(d);
                }
            });
        } catch (PersistenceException e) {
            ExceptionHandler
                    .process(e);
            LOG.error(Messages.getMessage("StudioDatabaseConnectionProvider.errorImporting"), e.getMessage());
        }
        return databases;
    }

    /**
     * This method gets the list of driver jar urls for a database connection.
     * It looks in the local m2 repository for the folder where the driver jars are stored.
     * If none are found there, the jars of the project's temp/dbWizard folder are used.
     * @param driver The driver type to find db driver Jars
     * @param version The version of the database
     * @param jarPath The specific db driver jar path saved in properties
     * @return List<String> List drivers urls path
     */
    public static List<String> getStudioJarList(String driver, String version, String jarPath) {
        List<String> list = new ArrayList<>();
        try {
            // The repository root comes from the m2e Maven settings; if that folder does not exist
            // on disk, the m2 search is skipped and only the temp/dbWizard fallback is tried.
            String localRepositoryPath = MavenPlugin.getMaven().getLocalRepositoryPath();
            File m2Repos = new File(localRepositoryPath);
            if (!m2Repos.exists()) {
                LOG.error(Messages.getMessage("StudioDatabaseConnectionProvider.errorFindingM2Folder"));
            } else {
                Path pathDriver;
                // A jar path stored on the connection takes precedence over the driver name: it
                // becomes a group/artifact/version folder, while a driver name only yields a
                // vendor folder such as /org/postgresql/.
                if (jarPath != null) {
                    pathDriver = Paths.get(getMvnPath(jarPath));
                } else {
                    pathDriver = Paths.get(detectDriverPath(driver));
                }
                Path m2ReposPath = m2Repos.toPath();
                // For jarPath mvn:org.example.lib/lib-driver/1.0/jar the relative part is
                // org/example/lib/lib-driver/1.0, appended to the repository root; for an unknown
                // or null driver detectDriverPath returns an empty string, so the path is the root
                // itself and the walk spans every jar below it.
                Path absoluteDriverPath = Paths.get(m2ReposPath.toString(), pathDriver.toString());
                if (absoluteDriverPath != null && Files.exists(absoluteDriverPath) && pathDriver != null) {
                    // Files.walk descends into all subfolders, so every version under the folder
                    // is collected; try-with-resources closes the stream and its directory
                    // handles.
                    try(Stream<Path> walk = Files.walk(absoluteDriverPath)) {
                        // Sorting compares whole strings character by character, so a URL
                        // containing /42.2.5/ comes before one containing /9.4/.
                        list = walk.filter(f -> f.toString().endsWith(".jar")).map(f -> {
                            try {
                                // Each jar becomes a file: URL string; if URL creation fails, the
                                // plain file path is kept so the jar still appears in the list.
                                return f.toFile().toURI().toURL().toString();
                            } catch (MalformedURLException urlEx) {
                                ExceptionHandler.process(urlEx);
                                return f.toString();
                            }
                        }).sorted().collect(Collectors.toList());
                    } catch (IOException e) {
                        ExceptionHandler.process(e);
                        LOG.error(Messages.getMessage("StudioDatabaseConnectionProvider.errorJarTreatment",
                                absoluteDriverPath),
                                e.getMessage());
                    }
                }
            }

            // The fallback runs only when the m2 search gave no jar, which includes a missing
            // repository folder or driver folder.
            if (list.isEmpty()) {
                Project currentProject = ProjectManager.getInstance().getCurrentProject();
                IProject fsProject = ResourceModelUtils.getProject(currentProject);
                // If the project has no temp member, tempFolderPath stays null and no fallback
                // jars are added.
                IResource folder = fsProject.findMember("temp");
                Path tempFolderPath = folder == null ? null : Paths.get(folder.getLocation().toString(), Paths.get("/dbWizard").toString());
                if (tempFolderPath != null && Files.exists(tempFolderPath)) {
                    // Depth 1 limits the walk to the direct entries of dbWizard, and the directory
                    // filter drops the start folder itself, which Files.walk also yields.
                    try(Stream<Path> stream = Files.walk(tempFolderPath, 1);) {
                        List<String> d = stream
                                .filter(file -> !Files.isDirectory(file))
                                .filter(file -> file.toString().endsWith(".jar"))
                                .map(
                                f -> {
                                    try {
                                        return f.toUri().toURL().toString();
                                    } catch (MalformedURLException urlEx) {
                                        ExceptionHandler.process(urlEx);
                                        return f.toString();
                                    }
                                }
                        ).collect(Collectors.toList());
                        list.addAll(d);
                    } catch (IOException e) {
                        ExceptionHandler.process(e);
                        LOG.error(Messages.getMessage("StudioDatabaseConnectionProvider.errorFindingDriver"), e.getMessage());
                    }
                }
            }
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            LOG.error(Messages.getMessage("StudioDatabaseConnectionProvider.errorDetectingJar", driver), e.getMessage());
        }
        return list;
    }

    /**
     * This method returns the driver path inside the m2 repository.
     * @param driver the driver name
     * @return String the db path.
     */
    private static String detectDriverPath(String driver) {
        // A null driver is switched as the empty string, avoiding the NullPointerException a
        // switch on a null String throws, and ends in the default branch.
        String path = "";
        switch (driver == null ? "" : driver) {
            case "ojdbc":
                path = "/com/oracle/";
                return path;
            case "mysql":
                path = "/mysql/";
                return path;
            case "postgresql":
                path = "/org/postgresql/";
                return path;
            case "mariadb":
                path = "org/mariadb/jdbc/mariadb-java-client/";
                return path;
            case "db2":
                path = "/org/talend/libraries/db2jcc4/";
                return path;
            case "sybase":
                path = "/com/sybase/jdbc/";
                return path;
            case "h2":
                path = "/com/h2database/h2/";
                return path;
            case "hsqldb":
                path = "/org/hsqldb/";
                return path;
            case "mssql":
                path = "/com/microsoft/sqlserver/mssql-jdbc/";
                return path;
            default:
                return path;
        }
    }

    /**
     * Get driver name from the full class name.
     * @param driverClass the driver name
     * @param databaseType the value returned for an unknown driver class
     * @return String The database designation
     */
    private String getDriverFromClassName(String driverClass, String databaseType) {
        // The caller passes the type mapped from the version string or database type as the
        // fallback, so an unrecognised class yields that mapped name; for Tacokit connections that
        // fallback is null. driverClass must be non-null, because a switch on a null String
        // throws, and the caller checks this first.
        String driver = databaseType;
        switch (driverClass) {
            case "oracle.jdbc.OracleDriver":
                driver = "ojdbc";
                return driver;
            case "org.hsqldb.jdbcDriver":
                driver = "hsqldb";
                return driver;
            case "org.mariadb.jdbc.Driver":
                driver = "mariadb";
                return driver;
            case "org.postgresql.Driver":
                driver = "postgresql";
                return driver;
            case "com.mysql.jdbc.Driver":
                driver = "mysql";
                return driver;
            case "com.mysql.cj.jdbc.Driver":
                driver = "mysql";
                return driver;
            case "COM.ibm.db2os390.sqlj.jdbc.DB2SQLJDriver":
                driver = "h2";
                return driver;
            case "com.ibm.db2.jcc.DB2Driver":
                driver = "db2";
                return driver;
            case "sap.jdbc4.sqlanywhere.IDriver":
            case "com.sybase.jdbc4.jdbc.SybDriver":
            case "com.sybase.jdbc3.jdbc.SybDriver":
                driver = "sybase";
                return driver;
            case "org.h2.Driver":
                driver = "h2";
                return driver;
            case "com.microsoft.sqlserver.jdbc.SQLServerDriver":
            case "net.sourceforge.jtds.jdbc.Driver":
                driver = "mssql";
                return driver;
            case "org.gjt.mm.mysql.Driver":
                driver = "mysql";
                return driver;
            default:
                return driver;
        }
    }

    /**
     * The connection allow many database types. Each type have a especific name.
     * @param studioType the database type from studio
     * @return String with database type to use in Transform API.
     */
    private String mappingDatabaseTypeWithName(String studioType) {
        // Matching is exact and case-sensitive, so Tacokit callers upper-case their input first;
        // null or any unlisted name gives null.
        if (studioType != null) {
            switch (studioType) {
                case "MYSQL":
                case "MYSQL_5":
                    studioType = "mysql";
                    return studioType;
                // Only MYSQL_8 maps to mysql8, while MYSQL and MYSQL_5 share mysql.
                case "MYSQL_8":
                    studioType = "mysql8";
                    return studioType;
                case "MARIADB":
                    studioType = "mariadb";
                    return studioType;
                case "POSTGRES":
                case "POSTGRESQL":
                case "PSQL_V9_X":
                case "V9_X":
                case "PSQL_PRIOR_TO_V9":
                    studioType = "postgresql";
                    return studioType;
                case "ORACLE":
                case "ORACLE_18":
                case "ORACLE_12":
                case "ORACLE_11":
                case "ORACLE_10":
                case "ORACLE_9":
                    // Every listed Oracle release maps to the single transform type oracle9.
                    studioType = "oracle9";
                    return studioType;
                case "HSQLDB":
                case "HSQLDB Server":
                    studioType = "hsqldb";
                    return studioType;
                case "DB2":
                case "IBM DB2":
                case "IBMDB2":
                    studioType = "db2";
                    return studioType;
                case "H2":
                    studioType = "h2";
                    return studioType;
                case "SYBASE":
                case "SYBASEASE":
                case "SYBSEIQ_12_15":
                case "SYBSEIQ_16":
                case "SYBSEIQ_16_SA":
                case "SYBSEIQ":
                    studioType = "sybase";
                    return studioType;
                case "SQLSERVER":
                case "MSSQL":
                case "MSSQL_PROP":
                case "JTDS":
                    studioType = "sqlserver";
                    return studioType;
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * It translate the DatabaseConnectionItem to DatabaseNode.
     * @param currentItem The connection item with database infos.
     * @param current The repository view object with path and name.
     * @return DatabaseNode
     */
    private DatabaseNode generateDatabaseNodeFromDatabaseConnection(
            Item currentItem, IRepositoryViewObject current) {
        EditorApi api = EditorApi.getEditorApi();
        RuntimeEngineInternal runtime = api.getRuntime();
        // The cast requires that runtime type id to resolve to a DatabaseTypeNode; createBaseNode
        // then gives the empty node filled in below.
        DatabaseTypeNode nodeType = (DatabaseTypeNode) runtime.getType(240);
        DatabaseNode d = (DatabaseNode) nodeType.createBaseNode();
        // currentItem must be a DatabaseConnectionItem whose connection is a DatabaseConnection,
        // or these casts throw ClassCastException.
        DatabaseConnectionItem item = (DatabaseConnectionItem) currentItem;
        DatabaseConnection dbConnection = (org.talend.core.model.metadata.builder.connection.DatabaseConnection) item
                .getConnection();
        d.setSchema(dbConnection.getUiSchema());
        String databaseType = null;
        if (dbConnection instanceof TacokitDatabaseConnection) {
            String mappingType = ((TacokitDatabaseConnection) dbConnection).getDatabaseMappingFile();
            String jdbcUrl = dbConnection.getURL();
            d.setDatabaseType(mappingDatabaseTypeWithName(getStudioJdbcConnectionType(jdbcUrl, mappingType).toUpperCase()));
            if (jdbcUrl.contains("/")) {
                URI uri = URI.create(jdbcUrl.substring(jdbcUrl.indexOf("/")).trim());
                if (uri.getPath().length() > 0) {
                    if (uri.getPath().indexOf("?") > 0) {
                        d.setDatabaseName(uri.getPath().substring(1, uri.getPath().indexOf("?")));
                    } else {
                        d.setDatabaseName(uri.getPath().substring(1));
                    }
                }
                // getHost is null when the text after the first '/' has no host part; otherwise
                // host and port are joined, as db:5432, and a URL without a port gives getPort -1,
                // as db:-1.
                if (uri.getHost() != null && !uri.getHost().equals("-1")) {
                    d.setHostPort(uri.getHost() + ":" + uri.getPort());
                }
            } else {
                // A Tacokit URL without any '/' falls back to the connection's name as database
                // name.
                d.setDatabaseName(dbConnection.getName());
            }
        } else {
            // Outside Tacokit, a non-blank SID is used as database name, otherwise the connection
            // name.
            if (dbConnection.getSID() != null && !dbConnection.getSID().trim().isEmpty()) {
                d.setDatabaseName(dbConnection.getSID());
            } else {
                d.setDatabaseName(dbConnection.getName());
            }
            // The version string, such as MYSQL_8, is tried first; the database type is used only
            // when no version string is set, so a version string that maps to nothing is not
            // retried with the database type.
            if (dbConnection.getDbVersionString() != null) {
                databaseType = mappingDatabaseTypeWithName(dbConnection.getDbVersionString());
            } else {
                databaseType = mappingDatabaseTypeWithName(dbConnection.getDatabaseType());
            }
            if (databaseType != null) {
                d.setDatabaseType(databaseType);
            }
            // Here hostPort receives only the connection's port value, unlike the host:port built
            // from a Tacokit URL.
            d.setHostPort(dbConnection.getPort());
        }
        // A node whose type is still null is returned as null and so left out by getAllConnection.
        if (d.getDatabaseType() != null) {
            d.setDriverClassName(dbConnection.getDriverClass());
            d.setPassword(dbConnection.getRawPassword());
            d.setUserName(dbConnection.getUsername());
            d.setUrlPattern(dbConnection.getURL());
            d.setName(current.getProperty().getDisplayName());
            d.setEncryptedPassword(true);
            if (dbConnection.getDriverClass() != null && d.getDatabaseType() != null) {
                // The driver name comes from the class, e.g. org.postgresql.Driver gives
                // postgresql, which getStudioJarList turns into the /org/postgresql/ folder unless
                // the connection stores a driver jar path.
                String driver = getDriverFromClassName(dbConnection.getDriverClass(), databaseType);
                List<String> list = getStudioJarList(driver, dbConnection.getDbVersionString(), dbConnection.getDriverJarPath());
                // An empty jar list is stored as null, so the node holds either at least one URL
                // or no list.
                if (list.size() < 1) {
                    list = null;
                }
                d.setStudioJarList(list);
            }
            // The structure folder is Structures/ followed by the repository path, e.g. path
            // db/prod gives Structures/db/prod.
            if (current.getPath() != null)
                d.setStructDir(getFolder(current.getPath(), "Structures"));
            return d;
        }
        return null;
    }

    /**
     * Converts a driver jar path of the form mvn:group.id/artifact/version/jar
     * to the relative path of the driver inside the m2 repository:
     * the dots of the group become "/" and the "/jar" part is removed.
     * ex: mvn:org.example.lib/lib-driver/1.0/jar gives org/example/lib/lib-driver/1.0
     * @param path The db driver jar path
     * @return String
     */
    private static String getMvnPath(String path) {
        // The group is cut at the first "/". Without a "/", the text after "mvn:" is returned as it is.
        path = path.replace("mvn:", "");
        String content = path;
        if (path.indexOf("/") > 0) {
            content = path.substring(path.indexOf("/"));
        }

        // String.replace removes every "/jar" occurrence in content, so /lib-driver/1.0/jar
        // becomes /lib-driver/1.0.
        if (content.contains("/jar")) {
            content = content.replace("/jar","");
        }

        // Replaces every "." of the group with "/"
        String header = path.indexOf("/") < 0 ? "" : path.substring(0, path.indexOf("/")).replace( ".", "/");
        // The header has no trailing '/' and content starts with one, so org/example/lib joined
        // with /lib-driver/1.0 gives org/example/lib/lib-driver/1.0.
        return String.join("", header, content);
    }


    /**
     * Returns the database type given after "jdbc:" in the url,
     * or else the part of the mapping type before the first "_".
     * @param jdbcUrl The url of the database
     * @param mappingType The mapping type of the database (mysql_X)
     * @return String
     */
    private static String getStudioJdbcConnectionType(String jdbcUrl, String mappingType) {
        if (jdbcUrl != null && jdbcUrl.contains("jdbc:")) {
            String[] result = jdbcUrl.split(":");
            if (result.length > 2) {
                return result[1];
            }
        }
        // For mapping type mysql_8 the result is mysql; mappingType must be non-null and contain
        // '_', since indexOf gives -1 otherwise and substring throws.
        return mappingType.substring(0, mappingType.indexOf("_"));
    }

    /**
     * This method allow to get the base folder where database is configured.
     * @param path The path of database.
     * @param type The type folder, such as Structures.
     * @return IFolder.
     */
    private IFolder getFolder(String path, String type) {
        IFolder folderDatabase;
        Project currentProject = ProjectManager.getInstance().getCurrentProject();
        try {
            IProject fsProject = ResourceModelUtils.getProject(currentProject);
            // IProject.getFolder only builds a handle from Structures/ plus the path; the folder
            // need not exist on disk.
            folderDatabase = fsProject.getFolder(type + '/' + path);
            return folderDatabase;
        } catch (PersistenceException e) {
            ExceptionHandler.process(e);
            LOG.error(Messages.getMessage("StudioDatabaseConnectionProvider.errorDetectingDatabaseFolder", path, type), e.getMessage());
        }
        return null;
    }

}
