package org.talend.transform.runtime.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.ZipException;

/**
 * The level passed to setLogging is one of the string constants here, so INFREQUENT means
 * "infrequent" and PROJECT_MISS means "projectMiss". The destination is a comma-separated list
 * whose only accepted entry is LOG_DEST_CONSOLE.
 */
public interface RuntimeEngine {

    /**
     * Default cache timeout which is 10 minutes.
     */
    int DEFAULT_CACHE_TIMEOUT = 600;

    /**
     * String value to indicate that the logging should only show infrequent log lines.
     */
    String LOG_INFREQUENT = "infrequent";

    /**
     * String value to indicate that the logging should show frequently occurring activity.
     */
    String LOG_FREQUENT = "frequent";
    
    /**
     * String value to indicate that the logging should show only misses for project lookups.
     */
    String LOG_PROJECT_MISS = "projectMiss";
    
    /**
     * String value to indicate that the logging should show all available output.
     */
    String LOG_ALL = "all";

    /**
     * String value to indicate that all logging should go to the console.
     */
    String LOG_DEST_CONSOLE = "console";

    /**
     * Set the current project that should be used to lookup objects.
     *
     * @param projectName the name of the project to be used.
     */
    void setCurrentProject(String projectName);

    /**
     * Get the name of the current project for this runtime.
     *
     * @return the name of the current project.
     */
    String getCurrentProjectName();

    /**
     * Add a .zip archive to the runtime as a project.
     *
     * @param project the archive to use.
     */
    void addProjectArchive(File project) throws IOException, ZipException;

    /**
     * Add a project to the runtime from a URI. This uri could be an archive file or a linked folder.
     *
     * @param projectUri the uri to use as a source for the project.
     */
    void addProjectUri(URI projectUri) throws IOException, ZipException, URISyntaxException;

    /**
     * Add a project to the runtime from a development link.
     * Warning: This option is not aware of changes to the underlying files,
     *   so any costly operations such as preprocessing may not see changes.
     *
     * @param projectUri the development link to add.
     */
    void addProjectDevLink(String projectUri) throws IOException;

    /**
     * Check to see if a project is loaded for the current runtime.
     *
     * @param projectName the project name to check.
     * @return true, if there is a loaded project; false, otherwise.
     */
    boolean isProjectLoaded(String projectName);

    /**
     * Delete a project from the runtime.
     *
     * @param projectName the name of the project to delete.
     * @return true, if the project is deleted; false, otherwise.
     */
    boolean deleteProject(String projectName);

    /**
     * Get the map runtime handler. The map name is a relative path from the root of the package, which is typically the
     * name of the .tos file.
     *
     * @param mapName the map to retrieve the runtime for.
     * @return the map runtime for the map.
     */
    MapRuntime getMapRuntime(String mapName);

    /**
     * Get the map execution context, which is useful for retrieving access to map specific data objects or the
     * values of properties.
     *
     * @return the execution context
     */
    MapExecutionContext getMapExecutionContext();

    /**
     * Sets the execution status map from the provided JSON value. If the
     * statusMap is null, the existing status map is dropped and reset to an
     * empty map.
     *
     * @param statusMap the status map to use.
     */
    void setExecutionStatusMap(String statusMap);

    /**
     * Get the execution status map. This map contains all of the status
     * information that is available.
     *
     * @return a string containing JSON data with the status map.
     */
    String getExecutionStatusMap();

    /**
     * Get data for an object identified by the object name parameter.
     *
     * @param objectName the name of the data object.
     * @return the stream of data. Consumer should handle closing the stream.
     */
    InputStream getObjectStream(String objectName);

    /**
     * Add a data object to the runtime either in memory or to be stored in a temp directory.
     *
     * @param objectName the name to associate with the data object.
     * @param value the data to store.
     * @param format the format to assign to the data. This will be the file extension.
     * @throws IOException if there are issues writing the data object.
     */
    void addSampleData(String objectName, Object value, String format) throws IOException, URISyntaxException;

    /**
     * Set the maximum number of threads that can be used. This value can be exceeded if there are parallel threads
     * spawned by a map.
     *
     * This value cannot be set to less than 1. The only way to set this value to 1 is if it is the current value.
     *
     * @param tc the number of threads to allow.
     */
    void setThreadCountMax(int tc);

    /**
     * Get the maximum number of threads that can be used at any one time.
     *
     * @return the maximum number of Threads that the runtime engine can use at any one time.
     */
    int getThreadCountMax();

    /**
     * Get the current highest number of threads that are being used concurrently.
     *
     * @return the current highest number of threads that have been used at once.
     */
    int getThreadCountHighWater();

    /**
     * Get the current number of Threads that are being used by the runtime engine.
     *
     * @return the current number of Threads that are being used by the runtime engine.
     */
    int getThreadCountCurrent();

    /**
     * Sets the minimum level of the log messages and the destination of the messages
     * @param logLevel
     *            one of these levels are allowed INFREQUENT, FREQUENT, PROJECT_MISS or ALL
     * @param logDestination
     *            this is a comma delimited list of possible destinations, just console is allowed for now
     */
    public void setLogging(String logLevel, String logDestination);

    /**
     * Close the runtime API. This will stop and clean up all processes currently active.
     */
    void close();

    /**
     * Enable caching if set to true.
     *
     * @param caching enable caching or not.
     */
    void setCaching(boolean caching);

    /**
     * Check if caching is enabled.
     *
     * @return true, if caching is enabled; false, otherwise.
     */
    boolean isCaching();

    /**
     * Set the cache timeout in seconds.
     * @param timeout the time of the cache.
     */
    void setCachingTimeout(int timeout);

    /**
     * Get the current cache timeout in seconds.
     * @return the current cache timeout.
     */
    int getCachingTimeout();

    /**
     * Initialize the Runtime API.
     */
    void initRuntimeApi(int sessionCount);

    /**
     * Check to see if the runtime API is closed. The default is closed until the initRuntimeApi()
     * is called.
     *
     * @return true, if the runtime API is closed; false, otherwise.
     */
    boolean isClosed();
}
