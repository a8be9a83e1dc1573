package org.talend.transform.runtime.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Set;
import java.util.zip.ZipException;

/**
 * Contract of the runtime engine: it loads projects from archives, URIs, dev links or the
 * classpath, hands out map and struct runtimes, and manages the thread pool, the runtime cache and
 * logging. DEFAULT_CACHE_TIMEOUT is 600 seconds (10 * 60), the same unit setCachingTimeout takes.
 * CONTENT_FILE_PATH evaluates to "/__tdm/.content", relative to the installation directory.
 * RuntimeEngineHolder keeps one shared engine and logs at LOG_INFREQUENT to LOG_DEST_CONSOLE.
 */
public interface RuntimeEngine
{
	/**
	 * Default runtime cache timeout (in seconds)
	 */
	public static final int DEFAULT_CACHE_TIMEOUT = 10 * 60;


	/**
	 * String types used to determine the amount of logging required
	 * <ul>
	 * <li>infrequent - This will produce a reduced amount of output to the log file/console.  Log messages that are
	 * expected to appear infrequently will be produced
	 * <li>frequent - This will increase the logging output to include messages that can occur frequently during runtime
	 * <li>project miss - This increases the amount of logging even more by including messages that occur frequently when the project file for
	 * a specific project is not found.  These acts as cache misses for the first time a project/file is requested.
	 * <li>all - This will provide all log messages
	 * </ul>
	 */
	
	//level of logging indicates the amount of output
	public static final String LOG_INFREQUENT   = "infrequent";
	/**
	 * setLogging takes these string values, not the upper-case names in its javadoc. Each level
	 * listed here adds more output than the one before it.
	 */
	public static final String LOG_FREQUENT     = "frequent";
	/**
	 * Value is the camel-case "projectMiss", unlike the single lower-case words of the other
	 * levels, so callers passing a literal must match it exactly.
	 */
	public static final String LOG_PROJECT_MISS = "projectMiss";
	/**
	 * Enables every log message, including the project-miss ones.
	 */
	public static final String LOG_ALL          = "all";
	
	//type of logging indicates how the output is displayed
	public static final String LOG_DEST_CONSOLE = "console";
	
	//name of the folder in the installation directory (i.e. at the same level as the projects)
	public static final String TDM_FOLDER = "__tdm";
	//name of the content file that defined the path in the runtime root folder (i.e. at the same level at the projects)
	public static final String CONTENT_FILE = ".content";
	//defines the path to the content file from the installation directory
	public static final String CONTENT_FILE_PATH = "/" + TDM_FOLDER + "/" + CONTENT_FILE;

	
	/**
	 * Selects the project later lookups refer to; getCurrentProjectName returns what was set here.
	 */
	public void setCurrentProject(String projectName);
		
	/**
     * @return the current project name
     */
	public abstract String getCurrentProjectName();
	
    /**
     * Add a project through a compressed archive
     *
     * @param projectArchive project archive
     * @return id of the new project
     * @throws IOException if error during unarchiving
     * @throws ZipException if archive is not zip format
     */
    public abstract String addProjectArchive( File projectArchive )
        throws IOException, ZipException;


    /**
     * Add a project through uri
     *
     * @param uri project uri
     * @return id of the new project
     * @throws IOException if error during unzipping
     * @throws ZipException if file is not zip format
     */
    public abstract String addProjectUri( URI uri )
        throws IOException, ZipException, URISyntaxException;

    /*
     * add a project from a dev link
     */
    public abstract void addProjectDevLink(String projectLink)
        throws IOException;
    
    
    /**
     * Add all the available projects in the classpath.
     * Project archives in the classpath should be the zipped version (not unzipped)
     * Each project is unzipped in the InstallDir/<projectname>
     *
     * @return the set of project names added to the runtime
     * @throws IOException if error during unzipping
     * @throws ZipException if file is not zip format
     */
    public abstract Set<String> addProjectsFromClasspath()
        throws IOException, ZipException, URISyntaxException;

    /**
     * Check if a project is already loaded
     *
     * @param project
     * @return true if the project already loaded otherwise false
     */
    public abstract boolean isProjectLoaded( String project );

	/**
	 * Returns a boolean outcome; isProjectLoaded is how callers such as RuntimeEngineHolder detect
	 * whether a project is present.
	 */
	public abstract boolean deleteProject(String project);

    /**
     * Returns the map runtime for the given map relative path
     *
     * @return map runtime
     */
    public abstract MapRuntime getMapRuntime( String mapRelPath );

    /**
     * Returns the map runtime matching the given map relative path and keys
     *
     * @return map runtime
     */
    public abstract MapRuntime getMatchingMapRuntime( String mapRelPath,
                                                      Set<String> keySet );

    /**
     * Returns the struct runtime for the given project and struct
     *
     * @return struct runtime
     */
    public abstract StructRuntime getStructRuntime( String projectName,
    												String structRelPath,
    												String structName );

    /**
     * Returns set of loaded repository names
     *
     * @return set of repository names
     */
    public abstract Set<String> getAvailableRepNames();

    /**
     * Get the records size of the message struct
     *
     * @param className
     * @return records size
     */
    public abstract long[] getStructRecordSizes( String className );

    /**
     * Returns the map execution context of the runtime.
     *
     * @return map execution context
     */
    public abstract MapExecutionContext getMapExecutionContext();

    /**
     * Enables or disables execution status logging to a map.  If specified
     * by name and the map does not exist, a new one is created
     *
     * @param statusMap generated map should match the pattern Map/statusMap.dmap
     */
    public void setExecutionStatusMap( String statusMap );

    /**
     * Returns the current map being used to log execution status
     *
     * @return the name of the map being used to log the execution status
     */
    public String getExecutionStatusMap();

    /**
     * Returns sample data as stream object.
     *
     * @param name qualified name
     * @return sample data as InputStream object
     */
    public InputStream getObjectStream( String name );

    /**
     * Adds sample data to the runtime.
     */
    public void addSampleData( String projectName, Object sampleData, String sampleName )
        throws IOException, URISyntaxException;

    /**
     * Set the max thread count in the thread pool.
     */
    public abstract void setThreadCountMax( int threadCountMax );

    /**
     * Returns the max thread count in the thread pool.
     */
    public abstract int getThreadCountMax();


    /**
     * Returns the max number of threads used in the thread pool so far.
     */
    public abstract int getThreadCountHighWater();


    /**
     * Returns the number of threads created in the thread pool so far.
     * This value is decremented when threads are destroyed or retired.
     * This value is incremented when threads are created.
     */
    public abstract int getThreadCountCurrent();

    /**
     * @param level - INFREQUENT, FREQUENT, PROJECT_MISS, ALL
     * @param type  - console
     */

    public void setLogging(String level, String type);



    /**
     * Closes all threads and closes working runtime. Should only be used to shutdown
     * maprt executor.
     */
    public abstract void close();
    
    /**
     * Set if the engine is storing runtimes in a cache
     * @param flag - true means the runtimes will be stored in a cache
     */
	public abstract void setCaching(boolean flag);
	
    /**
     * Get if the engine is storing runtimes in a cache
     * @return
     */
	public abstract boolean isCaching();
	
	/**
	 * Timeout is measured in seconds = timeout
	 * @param timeout - The value to have runtimes timeout after.
	 */
	public void setCachingTimeout(int timeout);
    
	/**
	 * Timeout is measured in seconds = timeout
	 * @return timeout - The value to have runtimes timeout after.
	 */
	public int getCachingTimeout();
	
	/**
	 * maxThreads sets the size of the pool whose limits and counts are read through the
	 * getThreadCount methods.
	 */
	public void initRuntimeApi(int maxThreads);
	
	/**
	 * RuntimeEngineHolder.getInstance checks this and builds a new engine in place of a closed
	 * one.
	 */
	public boolean isClosed();
	
	
	/**
	 * Counterpart of initRuntimeApi; the shared holder instead closes its engine through
	 * RuntimeFactory.countdownCloseRuntime.
	 */
	public void shutdownRuntimeApi();
}
