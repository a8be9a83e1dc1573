/*
 * Provides a shared base for executors that lazily creates and reuses one runtime engine per
 * instance, records the project names loaded from the classpath, and resolves a resource location
 * to one of them. getInitialProjectName first looks up the cached names, and on a miss reloads
 * them through setupProjects once before failing. The exception threshold is static, so one value
 * is shared by every executor in the JVM. Subclasses implement self() so the setters can return
 * the concrete executor type for chaining.
 */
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
 *
 * Defines a base Map Executor that uses the unified Runtime API.
 *
 */
public abstract class ResourceExecutorBase<T extends CommonExecutor> implements CommonExecutor {
	/**
	 * Starts at STATUS_FATAL; setting it through any executor changes it for all of them.
	 */
	private static AtomicInteger _exceptionThreshold = new AtomicInteger(ExecutionStatus.STATUS_FATAL);
    /**
     * Used as a concurrent set: each project name is stored as both key and value.
     */
    private Map<String, String> _projects = new ConcurrentHashMap<String, String>();
    
    private RuntimeEngine _runtime;
    
	/**
	 * INFO maps to "frequent", DEBUG to "all", and every other level to "infrequent"; the level is
	 * applied to the current engine with console output.
	 */
	public T setLoggingLevel(LoggingLevel level) {
		String levelStr = null;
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
		
		RuntimeEngine rt = getRuntimeEngine();
		rt.setLogging(levelStr, "console");
		return self();
	}
	
	public T setLoggingLevel(String level) {
		return setLoggingLevel(LoggingLevel.toLoggingLevel(level));
	}
	
	public T setExceptionThreshold(SeverityLevel status) {
		_exceptionThreshold.set(status.getNumValue());
		return self();
	}

	public RuntimeEngine getRuntimeEngine() {
		synchronized (this) {
			// A missing or closed engine is replaced, so callers after a close get a fresh one;
			// the lock on this stops two threads from both creating one.
			if (_runtime == null || _runtime.isClosed()) {
				_runtime = createRuntimeEngine();
			}
			return _runtime;
		}
	}

	private static synchronized RuntimeEngine createRuntimeEngine() {
		RuntimeEngine runtime = RuntimeFactory.createRuntime();
		runtime.setLogging("infrequent", "console");
		return runtime;
	}
	
	public Set<String> getProjectSet() {
		return _projects.keySet();
	}

	public synchronized void setupProjects() throws ResourceConfigurationException {
		try {
			RuntimeEngine runtime = getRuntimeEngine();
			Set<String> projects = runtime.addProjectsFromClasspath();
			// The clear runs only after the classpath scan returns, so a scan that throws leaves
			// the earlier names in place.
			_projects.clear();
			for (String p : projects) {
				_projects.put(p, p);
			}
		}
		catch(ZipException ze) {
			throw new ResourceConfigurationException(ze);
		}
		catch(IOException ie) {
			throw new ResourceConfigurationException(ie);
		}
		catch(URISyntaxException ue) {
			throw new ResourceConfigurationException(ue);
		}
	}

	public String getSetupProjectName(ResourceLocation resourceLocation) {
		if (_projects.containsKey(resourceLocation.getProjectName())) {
			return resourceLocation.getProjectName();
		} 
		else {
			for (String p : _projects.keySet()) {
				// For location project "Orders", a loaded name "Orders_12345678_123456" leaves
				// "_12345678_123456", which matches eight digits, an underscore and six digits, so
				// it is returned; "OrdersX_12345678_123456" does not match.
				if (p.startsWith(resourceLocation.getProjectName())) {
					String ts = p.substring(resourceLocation.getProjectName().length());
					Matcher m = PATTERN_PROJECT_TIMESTAMP.matcher(ts);
					if (m.matches()) {
						return p;
					}
				}
			}
		}
		// Returned when neither the exact name nor a timestamp-suffixed one is loaded.
		return null;
	}
	
	private static final Pattern PATTERN_PROJECT_TIMESTAMP = Pattern.compile("_\\d{8}_\\d{6}");
	
	/* (non-Javadoc)
	 * @see org.talend.transform.runtime.common.CommonExecutor#cleanUp()
	 */
	public void cleanUp() {
		_projects.clear();
	}
	
	/**
	 * @param resourceLocation
	 * @return Initial project name that is compatible with the provided ResourceLocation object 
	 */
	public String getInitialProjectName(ResourceLocation resourceLocation) 
		throws ResourceConfigurationException 
	{
		String projectName = getSetupProjectName(resourceLocation);
		if (projectName == null) {
			// Projects are reloaded at most once per call before the lookup is treated as failed.
			setupProjects();
			projectName = getSetupProjectName(resourceLocation);
		}
		if (projectName == null) {
			throw new ResourceConfigurationException(getMessage("MapExecutorImpl.ProjectNotFound", resourceLocation));
		}
		return projectName;
	}

	/**
	 * @param msgId
	 * @param parms
	 * @return Message formatted with parms according to MessagesApi
	 */
	public String getMessage(String msgId, Object...parms) {
		return MessageFormat.format(MessagesApi.getString(msgId), parms);
	}

	/**
	 * @return the exception severity threshold
	 */
	public int getExceptionThreshold() {
		return _exceptionThreshold.get();
	}
	
	public boolean isEclipseRuntime() {
		return true;
	}

	public boolean isStandardRuntime() {
		return false;
	}
	
	public boolean isDSQLRuntime() {
		return false;
	}
	
	// Method that returns this enclosing object
	//
	protected abstract T self();
}
