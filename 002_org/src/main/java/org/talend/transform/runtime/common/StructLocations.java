/*
 * ThreadIdMap of structure locations, letting a thread override a shared key.
 */
package org.talend.transform.runtime.common;

public class StructLocations extends ThreadIdMap<StructLocation> {
	/**
	 * version id
	 */
	private static final long serialVersionUID=1L;
}
