/*
 * ThreadIdMap of map locations, letting a thread override a shared key.
 */
package org.talend.transform.runtime.common;

public class MapLocations extends ThreadIdMap<MapLocation> {
	/**
	 * version id
	 */
	private static final long serialVersionUID=1L;
}
