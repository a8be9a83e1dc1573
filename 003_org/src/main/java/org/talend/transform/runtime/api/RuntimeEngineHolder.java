package org.talend.transform.runtime.api;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Set;
import java.util.zip.ZipException;

/**
 * Holds the single shared engine, creating it on demand and replacing it once it is closed.
 */
public class RuntimeEngineHolder
{
	// single shared runtime engine
	private static RuntimeEngine INSTANCE;
	
	private static final String PROJECT_EXT_ZIP = ".zip";

	
	private static synchronized RuntimeEngine createRuntimeEngine()
	{
		RuntimeEngine runtimeEngine = RuntimeFactory.createRuntime();
		
		runtimeEngine.setLogging(RuntimeEngine.LOG_INFREQUENT, RuntimeEngine.LOG_DEST_CONSOLE);
		
		return runtimeEngine;
	}
	
	
	public static synchronized void shutdownInstance()
	{
		if( INSTANCE != null ) 
		{
			// Closing goes through RuntimeFactory's use counting; the next getInstance builds a
			// new engine.
			RuntimeFactory.countdownCloseRuntime(INSTANCE);
			INSTANCE = null;
		}
	}
	
	
	public static synchronized RuntimeEngine getInstance()
	{
		// A missing or closed engine is replaced with a new one that logs infrequent messages to
		// the console.
		if( INSTANCE == null || INSTANCE.isClosed() )
			INSTANCE = createRuntimeEngine();
		
		return INSTANCE;
	}
	
	
	/**
	 * If the project is not loaded yet, every project on the classpath is loaded, and one of them
	 * must match the name once ".zip" is removed.
	 */
	public static synchronized boolean setupProject(String projectName) 
		throws ZipException, IOException, URISyntaxException
	{
		RuntimeEngine re = getInstance();

        if( re.isProjectLoaded(projectName) )
			return true;
		
        // not yet loaded in the runtime
        // so load the default projects if not yet
        // and check if the required project is loaded
        Set<String> projects = setupProjectsInDefaultFolder();
        for( String project : projects ) {
        	// e.g. "sales.zip" becomes "sales". replace removes every occurrence, not only a
        	// trailing one.
        	String shortProject = project.replace(PROJECT_EXT_ZIP, "");
        	if( shortProject.equals(projectName) )
        		return true;
        }
		
        // the required project is still not found
        return false;
	}
	
	
	public static synchronized Set<String> setupProjectsInDefaultFolder() 
		throws ZipException, IOException, URISyntaxException
	{
		return getInstance().addProjectsFromClasspath();
	}


	public static int getRuntimeUses()
	{
		return RuntimeFactory.getRuntimeUses();
	}

}
