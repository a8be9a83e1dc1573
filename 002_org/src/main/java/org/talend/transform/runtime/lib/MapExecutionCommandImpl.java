/*
 * Command for a single map run. The source, result and location are set through the base class's
 * fluent setters and kept on this object, and each execution entry point hands the command back to
 * the MapExecutorImpl given at construction, which does the actual work. Plain objects are wrapped
 * in ObjectSource or ObjectResult before being stored through setSource or setResult. self()
 * returns this so that chained calls on the base class keep this subtype.
 */
package org.talend.transform.runtime.lib;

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
 * Handles read and write operations for MapExecutorImpl
 */
public class MapExecutionCommandImpl extends MapExecutionCommandBase {

	/**
	 * The executor that receives this command from execute, executeToStream and
	 * freeExecutionResources.
	 */
	private final MapExecutorImpl _mapExecutor;

	/**
	 * Constructor
	 */
	public MapExecutionCommandImpl(MapExecutorImpl mapExecutor, MapLocation mapLocation) {
		super(mapLocation);
		_mapExecutor = mapExecutor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionCommand#execute()
	 */
	@Override
	public MapExecutionStatus execute() throws MapConfigurationException, MapExecutionException {
		// The command passes itself, so the executor reads the source, result, callback and
		// location that were set on it.
		return _mapExecutor.execute(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionCommandBase#executeToStream
	 * ()
	 */
	@Override
	public InputStream executeToStream() throws MapConfigurationException {
		return _mapExecutor.executeToStream(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.MapExecutionCommand#setObjectSource(java
	 * .lang.Object)
	 */
	public MapExecutionCommand setObjectSource(Object objectSource) {
		return setSource(new ObjectSource(objectSource));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.MapExecutionCommand#setObjectResult(java.lang.
	 * Object)
	 */
	public MapExecutionCommand setObjectResult(Object objectResult) {
		return setResult(new ObjectResult(objectResult));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.talend.transform.runtime.common.MapExecutionCommand#setObjectResult(org.talend.
	 * transform.runtime.common.MapExecutorCallback)
	 */
	public MapExecutionCommand setObjectResult(MapExecutorCallback callback) {
		// An empty ObjectResult is set first so the command still has a result target, then the
		// callback is registered. The callback setter's return value is passed back for chaining.
		setResult(new ObjectResult());
		return setResultCallback(callback);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.talend.transform.runtime.common.MapExecutionCommandBase#freeExecutionResources
	 * ()
	 */
	@Override
	public MapExecutionCommand freeExecutionResources() {
		_mapExecutor.freeExecutionResources(this);
		// Returns the command, not anything from the executor, so calls can keep chaining.
		return this;
	}

	/**
	 * Ensure correct chaining in super class.
	 */
	@Override
	public MapExecutionCommand self() {
		return this;
	}

	/**
	 * This executor does not require Java output.
	 */
	@Override
	public boolean requiresJavaOutput() {
		// Overrides the base class and answers false unconditionally for this executor.
		return false;
	}
}
