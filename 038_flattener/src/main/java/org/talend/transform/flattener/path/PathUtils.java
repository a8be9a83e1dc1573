/*
 * Finds the first free indexed name, starting at 2: with name "x" under "/r" and "/r/x[2]" already
 * in paths, it returns "x[3]"; paths is only read.
 */
package org.talend.transform.flattener.path;

import java.util.Set;

public class PathUtils {
	
	public static String getNewName(String originalPath, String name, Set<String> paths) {
		int index = 2;
		String newPath = genNewPath(originalPath, name, index);
		while (paths.contains(newPath)) {
			index++;
			newPath = genNewPath(originalPath, name, index);
		}
		
		return genNewName(name, index);
	}
	
	private static String genNewName(String name, int index) {
		return new StringBuilder(String.valueOf(name)).append("[").append(index).append("]").toString();
	}

	private static String genNewPath(String originalPath, String name, int index) {
		return new StringBuilder(String.valueOf(originalPath)).append("/").append(genNewName(name, index)).toString();
	}

}
