package org.talend.transform.runtime.common;

import java.io.InputStream;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * One execution of a set up map: its sources, results and properties, run by execute() or
 * executeToStream(). The setters return the command so calls can be chained.
 */
public interface MapExecutionCommand extends ResourceExecutionCommand<MapExecutionCommand, MapExecutionStatus> {

	public MapLocation getMapLocation();
	public MapExecutionCommand setMapLocation(MapLocation mapLocation);
	/** The map location, as the location of the executed resource. */
	public ResourceLocation getResourceLocation();

	public Source getSource();
	public MapExecutionCommand setSource(Source source);
	public MapExecutionCommand setObjectSource(Object objectSource);
	public Map<String, Source> getSources();
	public MapExecutionCommand setSources(Map<String, Source> sources);

	public Result getResult();
	public MapExecutionCommand setResult(Result result);
	public MapExecutionCommand setObjectResult(Object objectResult);
	public MapExecutionCommand setObjectResult(MapExecutorCallback callback);
	public Map<String, Result> getResults();
	public MapExecutionCommand setResults(Map<String, Result> results);

	public MapExecutorCallback getResultCallback();
	public MapExecutionCommand setResultCallback(MapExecutorCallback callback);

	public MapExecutionStatus execute() throws MapConfigurationException, MapExecutionException;
	public InputStream executeToStream() throws MapConfigurationException;
	public MapExecutionCommand freeExecutionResources();

	public boolean requiresJavaOutput();

	public org.talend.transform.common.monitor.ProgressMonitor getProgressMonitor();
	public MapExecutionCommand setProgressMonitor(org.talend.transform.common.monitor.ProgressMonitor progressMonitor);

	/** Whether the map may call Java (the execution property that ExecutionPropertiesUtils.setAllowJavaCall sets). */
	public boolean isAllowJavaCall();
}
