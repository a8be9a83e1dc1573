/*
 * Turns a sequence of path steps into one original path string.
 */
package org.talend.transform.flattener.path;

public interface OriginalPathProvider {

	public String getOriginalPath(OriginalPathStep... steps);
}
