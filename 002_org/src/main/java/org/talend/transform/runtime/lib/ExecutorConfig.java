package org.talend.transform.runtime.lib;

/**
 * Configuration serialization and deserialization for map executor
 */
public abstract class ExecutorConfig {

	/** Folder inside jar file with config stored */
	public static final String CONFIG_FOLDER = "__tdm";

	/** Charset encoding of query in jar file */
	public static final String CONFIG_CHARSET = "UTF-8";

	/**
	 * The resource path of a configuration folder, e.g. "Shop" gives "__tdm/Shop"; a path starting
	 * with '/' is taken as it is.
	 */
	public static String getConfigResourcePath(String folder) {
		String path = getConfigResourcePath(folder, "");
		return path.substring(0, path.length() - 1);
	}

	/**
	 * Get full path to config resource
	 */
	public static String getConfigResourcePath(String folder, String name) {
		// A null or blank folder gives "__tdm/name". A folder starting with '/' is used as is.
		// Anything else is prefixed, so "maps/m1" gives "__tdm/maps/m1/name". A non-blank folder
		// is used untrimmed.
		StringBuilder sb = new StringBuilder();
		if ((folder == null) || (folder.trim().length() == 0)) {
			sb.append(CONFIG_FOLDER);
		} else {
			if (folder.charAt(0) == '/') {
				sb.append(folder);
			} else {
				sb.append(CONFIG_FOLDER);
				sb.append('/');
				sb.append(folder);
			}
		}
		sb.append('/');
		sb.append(name);
		return sb.toString();
	}

}
