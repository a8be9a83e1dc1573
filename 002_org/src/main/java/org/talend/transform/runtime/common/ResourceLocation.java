package org.talend.transform.runtime.common;

/**
 * Where a resource (a map, a structure) of a project is: project, path under the resource folder
 * of its kind, and an optional version.
 */
public interface ResourceLocation {

	public String getProjectName();

	/** The path as given, relative to the resource folder unless it starts with '/'. */
	public String getPath();

	public String getRelativePath();

	public String getVersion();

	/** project/Folder/path, or the path itself when it starts with '/'. */
	public String getResourcePath();

	public String getMapPath();

	/** The path of the resource file in its project. */
	public String getFilePath();

	/** Names the resource and its version; used as the key of per-resource caches. */
	public String getId();

	public String getMapId();
}
