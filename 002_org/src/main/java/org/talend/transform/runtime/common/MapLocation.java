/*
 * Locates a map resource by project name, path and optional version, and gives
 * ResourceLocationBase "Maps" as its folder name.
 */
package org.talend.transform.runtime.common;

public class MapLocation extends ResourceLocationBase {
	public MapLocation(String projectName, String path) {
		super(projectName, path);
	}

	public MapLocation(String projectName, String path, String version) {
		super(projectName, path, version);
	}

	@Override
	protected String getResourceFolderName() {
		return "Maps";
	}
}
