package org.talend.transform.runtime.common;

public interface MapExecutor extends MapExecutorMid<MapExecutor>, CommonExecutor {
	/**
	 * Binds this executor to a session and map location.
	 */
	public MapExecutor setUp(String sessionId, MapLocation mapLocation) throws MapConfigurationException;

	public MapExecutionCommand createMapExecutionCommand(MapLocation mapLocation);
	
	public MapExecutor createNew();

	/**
	 * Receives output through setResult instead of a Result or POJO, at each iteration over data.
	 */
	interface CallbackResult {
		public void setResult(Object result);
	}
}
