/*
 * Locates a structure resource by project name, path and optional version, and gives
 * ResourceLocationBase "Structures" as its folder name.
 */
package org.talend.transform.runtime.common;

public class StructLocation extends ResourceLocationBase {
	public StructLocation(String projectName, String path) {
		super(projectName, path);
	}

	public StructLocation(String projectName, String path, String version) {
		super(projectName, path, version);
	}

	@Override
	protected String getResourceFolderName() {
		return "Structures";
	}
}
