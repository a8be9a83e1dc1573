package org.talend.transform.runtime.common;

/**
 * Where an exported project keeps the properties of the databases its maps look up: the folder
 * "Databases" of the project's configuration folder, listed by its ".content" file.
 */
public final class RuntimeSupportDatabase {

	public static final String DATABASES_FOLDER = "Databases";

	private RuntimeSupportDatabase() {
	}

	public static String getDatabasesPropertiesFolder(String projectResourcePath) {
		return projectResourcePath + "/" + DATABASES_FOLDER;
	}
}
