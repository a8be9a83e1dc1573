/*
 * Holds everything one map execution command carries and leaves running it to subclasses. Each
 * setter stores its value and returns self(), so chained calls keep the subclass's type. No setter
 * checks its value, and every field except the map location stays null until it is set. The map
 * location also serves as the resource location, and whether Java calls are allowed is read from
 * the base class's execution properties.
 */
package org.talend.transform.runtime.common;

import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * Holds what a map execution command carries; the executor-specific subclass runs it.
 */
public abstract class MapExecutionCommandBase extends ResourceExecutionCommandBase<MapExecutionCommand, MapExecutionStatus>
		implements MapExecutionCommand {

	/**
	 * The same field answers both getMapLocation and getResourceLocation, so setMapLocation
	 * changes both.
	 */
	private MapLocation _mapLocation;
	/**
	 * The single source and the named sources are kept apart; setting one leaves the other as it
	 * was.
	 */
	private Source _source;
	private Map<String, Source> _sources;
	private Result _result;
	/**
	 * Like the sources, the single result and the named results are independent of each other.
	 */
	private Map<String, Result> _results;
	private MapExecutorCallback _resultCallback;
	/**
	 * Holds whatever setExecutionStatus stored last; null before that.
	 */
	private MapExecutionStatus _executionStatus;
	private org.talend.transform.common.monitor.ProgressMonitor _progressMonitor;

	public MapExecutionCommandBase(MapLocation mapLocation) {
		_mapLocation = mapLocation;
	}

	@Override
	public org.talend.transform.common.monitor.ProgressMonitor getProgressMonitor() {
		return _progressMonitor;
	}

	@Override
	public MapExecutionCommand setProgressMonitor(org.talend.transform.common.monitor.ProgressMonitor progressMonitor) {
		_progressMonitor = progressMonitor;
		return self();
	}

	@Override
	public boolean isAllowJavaCall() {
		// The properties are read on every call, so a change made after construction is reflected.
		return ExecutionPropertiesUtils.isAllowJavaCall(getExecutionProperties());
	}

	@Override
	public MapLocation getMapLocation() {
		return _mapLocation;
	}

	@Override
	public MapExecutionCommand setMapLocation(MapLocation mapLocation) {
		_mapLocation = mapLocation;
		return self();
	}

	@Override
	public ResourceLocation getResourceLocation() {
		return _mapLocation;
	}

	@Override
	public Source getSource() {
		return _source;
	}

	@Override
	public MapExecutionCommand setSource(Source source) {
		_source = source;
		return self();
	}

	@Override
	public Map<String, Source> getSources() {
		return _sources;
	}

	@Override
	public MapExecutionCommand setSources(Map<String, Source> sources) {
		_sources = sources;
		return self();
	}

	@Override
	public Result getResult() {
		return _result;
	}

	@Override
	public MapExecutionCommand setResult(Result result) {
		_result = result;
		return self();
	}

	@Override
	public Map<String, Result> getResults() {
		return _results;
	}

	@Override
	public MapExecutionCommand setResults(Map<String, Result> results) {
		_results = results;
		return self();
	}

	@Override
	public MapExecutorCallback getResultCallback() {
		return _resultCallback;
	}

	@Override
	public MapExecutionCommand setResultCallback(MapExecutorCallback callback) {
		_resultCallback = callback;
		return self();
	}

	@Override
	public MapExecutionStatus getExecutionStatus() {
		return _executionStatus;
	}

	@Override
	public MapExecutionCommand setExecutionStatus(MapExecutionStatus executionStatus) {
		_executionStatus = executionStatus;
		return self();
	}

	/**
	 * Every setter returns whatever this returns, so chaining depends on the subclass's
	 * implementation.
	 */
	@Override
	public abstract MapExecutionCommand self();
}
