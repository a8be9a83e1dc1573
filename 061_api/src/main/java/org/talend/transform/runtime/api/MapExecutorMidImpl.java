package org.talend.transform.runtime.api;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.talend.transform.runtime.common.MapConfigurationException;
import org.talend.transform.runtime.common.MapExecutionCommand;
import org.talend.transform.runtime.common.MapExecutionException;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorCallback;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.common.MapLocations;

/**
 *
 * Defines a Map Executor that uses the unified Runtime API.
 *
 */
public abstract class MapExecutorMidImpl extends ResourceExecutorBase<MapExecutor>
		implements MapExecutor 
{
    /**
     * Keyed by getMapThreadId, so each thread has its own command per map instance. The map is
     * shared by all threads, hence concurrent.
     */
    private Map<String, MapExecutionCommand> _executionCommands = new ConcurrentHashMap<String, MapExecutionCommand>();
	/**
	 * Keyed by mapInstanceId alone, so a location is shared by all threads using that instance.
	 */
	private MapLocations _mapLocations = new MapLocations();
	
	public MapExecutor setUp(String mapInstanceId, MapLocation mapLocation) throws MapConfigurationException {
		_mapLocations.put(mapInstanceId, mapLocation);
		// Need to setMapLocation() on the existing MapExecutionCommand (if any)
		//
		MapExecutionCommand mapExecutionCommand = _executionCommands.get(getMapThreadId(mapInstanceId));
		// Only the calling thread's cached command gets the new location. Commands cached by other
		// threads keep the old one until freed. With no command yet, the location is picked up
		// when one is created.
		if (mapExecutionCommand != null) {
			mapExecutionCommand.setMapLocation(mapLocation);
		}
		return self();
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		// Cached execution commands are not cleared here; only freeExecutionResources removes
		// them.
		_mapLocations.clear();
	}
	
	  /* (non-Javadoc)
	 * @see org.talend.transform.runtime.common.MapExecutor#execute(java.lang.String)
	 */
	public MapExecutionStatus execute(String mapInstanceId)
		throws MapConfigurationException, MapExecutionException
	{
		return getExecutionCommand(mapInstanceId).execute();
	}

	/* (non-Javadoc)
	 * @see org.talend.transform.runtime.common.MapExecutor#executeToStream(java.lang.String)
	 */
	public InputStream executeToStream(String mapInstanceId)
		throws MapConfigurationException
	{
		return getExecutionCommand(mapInstanceId).executeToStream();
	}
	
	  /* (non-Javadoc)
	 * @see org.talend.transform.runtime.common.MapExecutor#freeExecutionResources(java.lang.String)
	 */
	public void freeExecutionResources(String mapInstanceId) {
		// Removes only the calling thread's command. The next call on this thread creates a fresh
		// command from the current location, losing any sources or results set before.
		_executionCommands.remove(getMapThreadId(mapInstanceId));
	}
	
	/* (non-Javadoc)
	 * @see org.talend.transform.runtime.common.MapExecutor#setObjectResult(java.lang.String, org.talend.transform.runtime.common.MapExecutorCallback)
	 */
	@Override
	public MapExecutor setObjectResult(String mapInstanceId, MapExecutorCallback callback) {
		// The callback is attached to the command that now holds the new JavaObjectResult. Both
		// calls resolve the same cached command because they run on the same thread.
		setObjectResult(mapInstanceId, new JavaObjectResult());
		getExecutionCommand(mapInstanceId).setResultCallback(callback);
		return self();
	}
	
	/* (non-Javadoc)
	 * @see org.talend.transform.runtime.common.MapExecutor#setObjectResult(java.lang.String, java.lang.Object)
	 */
	@Override
	public MapExecutor setObjectResult(String mapInstanceId, Object objectResult) {
		getExecutionCommand(mapInstanceId).setObjectResult(objectResult);
		return self();
	}
	
	/* (non-Javadoc)
	 * @see org.talend.transform.runtime.common.MapExecutor#setObjectSource(java.lang.String, java.lang.Object)
	 */
	@Override
	public MapExecutor setObjectSource(String mapInstanceId, Object objectSource) {
		getExecutionCommand(mapInstanceId).setObjectSource(objectSource);
		return self();
	}
	
	/* (non-Javadoc)
	 * @see org.talend.transform.runtime.common.MapExecutor#setSources(java.lang.String, java.util.Map)
	 */
	@Override
	public MapExecutor setSources(String mapInstanceId, Map<String, Source> sources) {
		getExecutionCommand(mapInstanceId).setSources(sources);
		return self();
	}
	
	/* (non-Javadoc)
	 * @see org.talend.transform.runtime.common.MapExecutor#setResult(java.lang.String, javax.xml.transform.Result)
	 */
	@Override
	public MapExecutor setResult(String mapInstanceId, Result result) {
		getExecutionCommand(mapInstanceId).setResult(result);
		return self();
	}
	
	/* (non-Javadoc)
	 * @see org.talend.transform.runtime.common.MapExecutor#setResults(java.lang.String, java.util.Map)
	 */
	@Override
	public MapExecutor setResults(String mapInstanceId, Map<String, Result> results) {
		getExecutionCommand(mapInstanceId).setResults(results);
		return self();
	}

	/* (non-Javadoc)
	 * @see org.talend.transform.runtime.common.MapExecutor#setExecutionProperties(java.lang.String, java.util.Map)
	 */
	@Override
	public MapExecutor setExecutionProperties(String mapInstanceId, Map<String, Object> props) {
		getExecutionCommand(mapInstanceId).setExecutionProperties(props);
		return self();
	}
	
	/* (non-Javadoc)
	 * @see org.talend.transform.runtime.common.MapExecutor#setSource(java.lang.String, javax.xml.transform.Source)
	 */
	@Override
	public MapExecutor setSource(String mapInstanceId, Source source) {
		getExecutionCommand(mapInstanceId).setSource(source);;
		return self();
	}

	/* (non-Javadoc)
	 * @see org.talend.transform.runtime.common.MapExecutor#getLastExecutionStatus(java.lang.String)
	 */
	public MapExecutionStatus getLastExecutionStatus(String mapInstanceId) {
		MapExecutionCommand mapExecutionCommand = _executionCommands.get(getMapThreadId(mapInstanceId));
		// Returns null if this thread has not used the instance yet or has freed it. Unlike the
		// setters, this never creates a command.
		if (mapExecutionCommand == null) return null;
		
		return (MapExecutionStatus) mapExecutionCommand.getExecutionStatus();
	}

	/**
	 * The get-then-put below is not atomic. It only works because the key holds the current thread
	 * id, so no other thread writes this entry.
	 */
	private MapExecutionCommand getExecutionCommand(String mapInstanceId) {
		// First check for existing MapExecutionCommand instance for the current thread
		//
		String mapThreadId = getMapThreadId(mapInstanceId);
		MapExecutionCommand mapExecutionCommand = _executionCommands.get(mapThreadId);
		if (mapExecutionCommand != null) return mapExecutionCommand;

		// Existing MapExecutionCommand instance not found for current thread,
		// so create new instance and cache it in the _executionCommands collection.
		//
		mapExecutionCommand = createMapExecutionCommand(getMapLocation(mapInstanceId));
		_executionCommands.put(mapThreadId, mapExecutionCommand);
		return mapExecutionCommand;
	}
	
	/**
	 * @param mapInstanceId
	 * @return The MapLocation object that was originally provided via the MapExecutor setUp() operation
	 * 
	 * @see org.talend.transform.runtime.common.MapExecutor#setUp(java.lang.String, org.talend.transform.runtime.common.MapLocation)
	 */
	private MapLocation getMapLocation(String mapInstanceId) {
		return (MapLocation) _mapLocations.get(mapInstanceId);
	}
	
	/**
	 * In order to store/retrieve MapExecutionCommands in a thread safe manner,
	 * they are stored in number of instances equal to the number of instances of a Map
	 * multiplied by the number of threads that can execute the Map.
	 *  
	 * @param mapInstanceId
	 * @return An unique Map Thread Id associated to the provided mapInstanceId
	 */
	private String getMapThreadId(String mapInstanceId) {
		// For example, instance "orders" on thread 17 gives "orders_17". Java may reuse a finished
		// thread's id, so a later thread can pick up a command left cached under that id.
		return mapInstanceId+"_"+Long.toString(Thread.currentThread().getId());
	}
}
