/*
 * Holds a workspace, project name and map path, and builds from the last two an absolute path
 * under the project's Maps folder; the workspace is only returned, never used in that path.
 */
package org.talend.transform.runtime.api;

public class MapPathHelper {
	private String relativeMapPath;
	private String workspace;
	private String projectName;
	
	public MapPathHelper(String workspace, String projectName, String relativeMapPath) {
		this.relativeMapPath = relativeMapPath;
		this.workspace = workspace;
		this.projectName = projectName;
	}

	public String getWorkspace() {
		return workspace;
	}

	public String getProjectName() {
		return projectName;
	}
	
	public String getRelativeMapPath() {
		return relativeMapPath;
	}
	
	/**
	 * Example: project "demo" and relative path "a/b" give "/demo/Maps/a/b"; separators are not
	 * trimmed, and a null field is appended as "null".
	 */
	public String getMap() {
		StringBuilder sb = new StringBuilder();
		sb.append("/");
		sb.append(projectName);
		sb.append("/");
		sb.append("Maps");
		sb.append("/");
		sb.append(relativeMapPath);
		return sb.toString();
	}
}
