package org.talend.transform.runtime.common;

/**
 * Identifies a map by model project and path. Equality and hashing use both fields and accept
 * nulls.
 */
public class MapLocation {
  private final String _projectName;
  private final String _relativePath;

  public MapLocation(String projectName, String relativePath) {
    _projectName = projectName;
    _relativePath = relativePath;
  }

  /**
   * Name of the model project (see below)
   * 
   * @return see above
   * 
   */
  public String getProjectName() {
    return _projectName;
  }

  /**
   * Relative path from MAP root to a specific map
   * 
   * @return see above
   * 
   */
  public String getRelativePath() {
    return _relativePath;
  }

  /**
   * Absolute paths are returned as is, others are resolved under the project's Maps folder
   */
  @Override
  public String toString() {
    // The relative path must be non-null and non-empty, or charAt(0) throws. For an absolute path
    // the project name is ignored.
    if (_relativePath.charAt(0) == '/') {
      return _relativePath;
    }

    final StringBuilder sb = new StringBuilder();

    // For example, "proj" with "x/m1" gives "proj/Maps/x/m1". A null project name is written as
    // "null".
    sb.append(_projectName);
    sb.append('/');
    sb.append("Maps");
    sb.append('/');
    sb.append(_relativePath);

    return sb.toString();
  }

  @Override
  public int hashCode() {
    // Both fields are combined with the usual factor of 31, and a null field contributes 0.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((_projectName == null) ? 0 : _projectName.hashCode());
    result = prime * result + ((_relativePath == null) ? 0 : _relativePath.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // The exact class is compared, so a subclass instance is never equal to a MapLocation.
    if (getClass() != obj.getClass()) {
      return false;
    }
    MapLocation other = (MapLocation) obj;
    if (_projectName == null) {
      if (other._projectName != null) {
        return false;
      }
    } else if (!_projectName.equals(other._projectName)) {
      return false;
    }
    if (_relativePath == null) {
      if (other._relativePath != null) {
        return false;
      }
    } else if (!_relativePath.equals(other._relativePath)) {
      return false;
    }
    return true;
  }
}
