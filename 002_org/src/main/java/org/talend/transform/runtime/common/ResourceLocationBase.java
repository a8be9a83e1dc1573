/*
 * Holds a project name, a path and an optional version. Every path and id that ResourceLocation
 * asks for is derived from getResourcePath, which a subclass shapes only through the folder name
 * it supplies. Equality compares the stored fields, not the derived paths, so two locations naming
 * the same file through different paths differ.
 */
package org.talend.transform.runtime.common;

/**
 * Location of a resource by project, path and optional version. Equality and hashing use the three
 * fields and accept nulls.
 */
public abstract class ResourceLocationBase implements ResourceLocation {
	private final String _projectName;
	private final String _path;
	private final String _version;

	public ResourceLocationBase(String projectName, String path) {
		this(projectName, path, null);
	}

	public ResourceLocationBase(String projectName, String path, String version) {
		_projectName = projectName;
		_path = path;
		_version = version;
	}

	/**
	 * Name of the project folder that holds resources of this kind, e.g. "Maps".
	 */
	protected abstract String getResourceFolderName();

	@Override
	public String getProjectName() {
		return _projectName;
	}

	@Override
	public String getPath() {
		return _path;
	}

	@Override
	public String getRelativePath() {
		return _path;
	}

	@Override
	public String getVersion() {
		return _version;
	}

	@Override
	public String getResourcePath() {
		// The path must be non-empty, since charAt(0) is read. For example, project "P", folder
		// "Maps" and path "a/b.xml" give "P/Maps/a/b.xml", while "/x/y.xml" is returned as it is
		// and ignores the project.
		if (_path.charAt(0) == '/') {
			return _path;
		}
		return _projectName + '/' + getResourceFolderName() + '/' + _path;
	}

	@Override
	public String getMapPath() {
		return getResourcePath();
	}

	@Override
	public String getFilePath() {
		return getResourcePath();
	}

	@Override
	public String getId() {
		// For example, version "2" turns "P/Maps/a/b.xml" into "P/Maps/a/b.xml:2". With no version
		// the id is the bare resource path, so caches keep versioned and unversioned entries
		// apart.
		return _version == null ? getResourcePath() : getResourcePath() + ':' + _version;
	}

	@Override
	public String getMapId() {
		return getId();
	}

	@Override
	public String toString() {
		return getResourcePath();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_projectName == null) ? 0 : _projectName.hashCode());
		result = prime * result + ((_path == null) ? 0 : _path.hashCode());
		result = prime * result + ((_version == null) ? 0 : _version.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing concrete classes keeps equals symmetric between subclasses: two kinds of
		// location with equal fields never compare equal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ResourceLocationBase other = (ResourceLocationBase) obj;
		return equal(_projectName, other._projectName) && equal(_path, other._path) && equal(_version, other._version);
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
