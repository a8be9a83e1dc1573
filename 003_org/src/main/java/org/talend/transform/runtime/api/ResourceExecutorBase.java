package org.talend.transform.runtime.api;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import org.talend.transform.runtime.common.CommonExecutor;
import org.talend.transform.runtime.common.LoggingLevel;
import org.talend.transform.runtime.common.ResourceConfigurationException;
import org.talend.transform.runtime.common.ResourceLocation;
import org.talend.transform.runtime.common.SeverityLevel;

/**
 * A ResourceExecutor is used to execute a model2model map definition against some request. A ResourceExecutor must be
 * either explicitely cleaned up using cleanUp method or garbage collected when it is useless.
 * 
 * This is an abstract class which does not implement the self() method.
 * 
 *
 * @param <T>
 *            the executor type returned by the fluent methods. It must implement the CommonExecutor interface
 */
public abstract class ResourceExecutorBase<T extends CommonExecutor> implements CommonExecutor {

    /** severity threshold leading to exception */
    private static AtomicInteger _exceptionThreshold = new AtomicInteger(ExecutionStatus.STATUS_FATAL);

	/** Projects map, loaded when setup is called */
    private Map<String, String> _projects = new ConcurrentHashMap<String, String>();

	/** Pattern matching the timestamp suffix of a project name */
	private static final Pattern PATTERN_PROJECT_TIMESTAMP = Pattern.compile("_\\d{8}_\\d{6}");

    /**
     * Change the runtime logging level
     * 
     * @param level
     *            The logging level
     * @return The ResourceExecutor itself
     */
    @Override
    public T setLoggingLevel(LoggingLevel level) {
        String levelStr = null;
        // INFO maps to "frequent" and DEBUG to "all"; every other level maps to "infrequent". A
        // null level throws NullPointerException in the switch.
        switch (level) {
        case INFO:
            levelStr = "frequent";
            break;
        case DEBUG:
            levelStr = "all";
            break;
        default:
            levelStr = "infrequent";
            break;
        }
        // The runtime engine is a single shared instance, so this changes logging for every
        // executor. Output always goes to "console".
        getRuntimeEngine().setLogging(levelStr, "console");
        return self();
    }

    /**
     * Change the runtime logging level
     * 
     * @param level
     *            The logging level
     * @return The ResourceExecutor itself
     */
    @Override
    public T setLoggingLevel(String level) {
        return setLoggingLevel(LoggingLevel.toLoggingLevel(level));
    }

    /**
     * Sets the definition exception error threshold
     *
     * @param status
     *            The new severity level beyond which the executor has to leads to errors
     * @return The ResourceExecutor itself
     */
    @Override
    public T setExceptionThreshold(SeverityLevel status) {
    	// Stored in a static field: the last call from any executor of any subclass wins
    	// process-wide.
    	_exceptionThreshold.set(status.getNumValue());
        return self();
    }

    /**
     * Retrieves the RuntimeEngine, from RuntimeEngineHolder class
     * 
     * @return the RuntimeEngine
     */
    public RuntimeEngine getRuntimeEngine() {
        return RuntimeEngineHolder.INSTANCE;
    }

    /**
     * Retrieves the Projects set
     * 
     * @return the projects set
     */
    public Set<String> getProjectSet() {
    	// A live view of the keys; it follows later reloads by setupProjects.
    	return _projects.keySet();
    }

    /**
     * Sets up the resources of the ResourceExecutor (currently the projects)
     * 
     * @exception ResourceConfigurationException
     */
    private synchronized void setupProjects() throws ResourceConfigurationException {
		// Load all projects which are available in the Classpath
		try {
			RuntimeEngine runtimeEngine = getRuntimeEngine();
			Set<String> projects = runtimeEngine.addProjectsFromClasspath();
			// The project set is replaced wholesale with what the engine reports. Key and value
			// are the same name, since only the key set is ever read.
			_projects.clear();
			for (String project: projects) {
				_projects.put(project, project);
			}
		} catch (ZipException e) {
			throw new ResourceConfigurationException(e);
		} catch (IOException e) {
			throw new ResourceConfigurationException(e);
		} catch (URISyntaxException e) {
			throw new ResourceConfigurationException(e);
		}
    }

    /**
     * Retrieves the name of the loaded project holding the resource
     * 
     * @param resourceLocation
     * 			the resource location (which, after setup, is located in a project)
     * @return the loaded project name or null if the project does not exist
     */
    private String getSetupProjectName(ResourceLocation resourceLocation) {
		// An exact name wins first. Otherwise a loaded name qualifies only if the text after the
		// requested name's length matches "_\d{8}_\d{6}". Example: "proj" finds
		// "proj_12345678_123456". When several names qualify, the first in ConcurrentHashMap
		// iteration order is returned, which has no defined order.
		if (_projects.containsKey(resourceLocation.getProjectName())) {
			return resourceLocation.getProjectName();
		} else { // Searching through projects names
			for (String projectName: _projects.keySet()) {
				if (projectName.startsWith(resourceLocation.getProjectName())) {
					String ts = projectName.substring(resourceLocation.getProjectName().length());
					Matcher m = PATTERN_PROJECT_TIMESTAMP.matcher(ts);
					if (m.matches()) {
						return projectName;
					}
				}
			}
		}
		return null;
    }

	/**
	 * Clean up the ResourceExecutor to free all its resources. The ResourceExecutor is no longer usable
	 */
	@Override
	public void cleanUp() {
    	_projects.clear();
	}
	
    /**
     * Retrieves the name of the project holding the resource, loading the projects if needed
     * 
     * @param resourceLocation
     * 			the resource location (which, after setup, is located in a project)
     * @return the project name
     * @exception ResourceConfigurationException
     *                If the project does not exist
     */
	public String getInitialProjectName(ResourceLocation resourceLocation) throws ResourceConfigurationException {
		// Projects are reloaded only on a miss. A second miss after the reload raises
		// ResourceConfigurationException.
		String projectName = getSetupProjectName(resourceLocation);
		if (projectName == null) {
			setupProjects();
			projectName = getSetupProjectName(resourceLocation);
		}
		if (projectName == null) {
			throw new ResourceConfigurationException(getMessage("MapExecutorImpl.ProjectNotFound", resourceLocation));
		}
		return projectName;
	}

	/**
	 * Formats the message of a specified key with the given parameters
	 * 
	 * @return the message translated for a specified key
	 */
	public String getMessage(String msgId, Object... parms) {
		// The parameters fill {0}, {1}, and so on, in the looked-up pattern. MessageFormat treats
		// single quotes in the pattern as escapes.
		return MessageFormat.format(MessagesApi.getString(msgId), parms);
	}
	
	/**
	 * get the severity threshold which leads to an exception
	 * 
	 * @return the severity level
	 */
	public int getExceptionThreshold() {
		return _exceptionThreshold.get();
	}

	/**
	 * Generates true if the runtime deals with Eclipse plugins, false for a POJO implementation
	 * 
	 * @return true
	 */
    @Override
	public boolean isEclipseRuntime() {
		return true;
	}

	/**
	 * Abstract method to return this object self
	 * 
	 * @return this object self
	 */
    protected abstract T self();
}
