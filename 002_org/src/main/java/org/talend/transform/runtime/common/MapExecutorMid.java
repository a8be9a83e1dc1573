/*
 * Deprecated keyed form of an executor. Each call names a key; sources, results and execution
 * properties are bound to that key, the map runs with execute or executeToStream, and status is
 * read or resources freed under the same key. Every setter returns T, the concrete executor type,
 * so calls can be chained; MapExecutor fixes T to itself.
 */
package org.talend.transform.runtime.common;

import java.io.InputStream;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

public interface MapExecutorMid<T extends CommonExecutor> extends CommonExecutor {

	@Deprecated
	public T setSource(String key, Source value);
	@Deprecated
	public T setObjectSource(String key, Object value);
	@Deprecated
	public T setSources(String key, Map<String, Source> sources);

	@Deprecated
	public T setResult(String key, Result value);
	@Deprecated
	public T setObjectResult(String key, Object value);
	@Deprecated
	public T setObjectResult(String key, MapExecutorCallback value);
	@Deprecated
	public T setResults(String key, Map<String, Result> results);

	@Deprecated
	public T setExecutionProperties(String key, Map<String, Object> props);

	// Execution methods
	@Deprecated
	public MapExecutionStatus execute(String key) throws MapConfigurationException, MapExecutionException ;
	@Deprecated
	public InputStream executeToStream(String key) throws MapConfigurationException;

	// Execution status
	@Deprecated
	public MapExecutionStatus getLastExecutionStatus(String key);

	// Release execution internal resources
	@Deprecated
	public void freeExecutionResources(String key);

}
