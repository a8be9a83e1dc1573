/*
 * Finds a free indexed name for a clashing field: from index 2 upward it tries originalPath +
 * "/name[index]" until that path is absent from the set, then returns "name[index]". If "/r/x[2]"
 * is taken the result is "x[3]"; the set is not updated.
 */
package org.talend.transform.avro.flattener.path;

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
