/*
 * Pairs a main project name with a relative map path; both are fixed at construction and are only
 * read through getters.
 */
package org.talend.transform.component.thmap;

public class MapInfo {

	private final String mainProjectName;
	private final String relativeMapPath;

	public MapInfo(final String mainProjectName, final String relativeMapPath) {
		this.mainProjectName = mainProjectName;
		this.relativeMapPath = relativeMapPath;
	}

	public String getMainProjectName() {
		return mainProjectName;
	}

	public String getRelativeMapPath() {
		return relativeMapPath;
	}
}
