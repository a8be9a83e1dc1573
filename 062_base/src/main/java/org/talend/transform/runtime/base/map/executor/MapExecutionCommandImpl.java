/*
 * Map execution command that hands execution, streaming and resource release to the
 * MapExecutorBase it was built with, passing itself so the executor reads the source, result and
 * settings stored on it. The object setters wrap plain objects in ObjectSource and ObjectResult
 * before storing them.
 */
package org.talend.transform.runtime.base.map.executor;

import java.io.InputStream;

import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.ObjectSource;
import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionCommandBase;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutorCallback;
import org.talend.transform.runtime.common.MapLocation;

/**
 * Map execution command implementation
 */
public class MapExecutionCommandImpl extends MapExecutionCommandBase {
	private final MapExecutorBase<?, ?> _mapExecutor;

	public MapExecutionCommandImpl(MapExecutorBase<?, ?> mapExecutor, MapLocation mapLocation) {
		super(mapLocation);
		_mapExecutor = mapExecutor;
	}

	@Override
	public MapExecutionStatus execute() throws MapConfigurationException, MapExecutionException {
		// The executor runs this command and returns its status; configuration and execution
		// exceptions pass straight through.
		return _mapExecutor.execute(this);
	}

	@Override
	public InputStream executeToStream() throws MapConfigurationException {
		return _mapExecutor.executeToStream(this);
	}

	@Override
	public MapExecutionCommand setObjectSource(Object objectSource) {
		return setSource(new ObjectSource(objectSource));
	}

	@Override
	public MapExecutionCommand setObjectResult(Object objectResult) {
		return setResult(new ObjectResult(objectResult));
	}
	/**
	 * Stores an empty ObjectResult and registers the callback, so output reaches the caller
	 * through the callback instead of a supplied object.
	 */
	public MapExecutionCommand setObjectResult(MapExecutorCallback callback) {
		setResult(new ObjectResult());
		return setResultCallback(callback);
	}

	@Override
	public MapExecutionCommand freeExecutionResources() {
		// Lets the executor release what it holds for this command, then returns the command for
		// chaining.
		_mapExecutor.freeExecutionResources(this);
		return this;
	}

	@Override
	public MapExecutionCommand self() {
		return this;
	}

	@Override
	public boolean requiresJavaOutput() {
		return false;
	}
}
