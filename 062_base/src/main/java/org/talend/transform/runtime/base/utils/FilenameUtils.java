package org.talend.transform.runtime.base.utils;

/**
 * File name helpers of the executors.
 */
public final class FilenameUtils {

	private FilenameUtils() {
	}

	/**
	 * The name without folder and extension, e.g. "a/b/orders.properties" gives "orders".
	 */
	public static String getBaseName(String fileName) {
		return org.apache.commons.io.FilenameUtils.getBaseName(fileName);
	}
}
