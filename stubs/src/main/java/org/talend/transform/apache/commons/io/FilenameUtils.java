// Stands in for the re-packaged commons-io FilenameUtils: hands on to commons-io.
package org.talend.transform.apache.commons.io;

public final class FilenameUtils {

    private FilenameUtils() {
    }

    public static String getBaseName(String fileName) {
        return org.apache.commons.io.FilenameUtils.getBaseName(fileName);
    }

    public static String getExtension(String fileName) {
        return org.apache.commons.io.FilenameUtils.getExtension(fileName);
    }

    public static String removeExtension(String fileName) {
        return org.apache.commons.io.FilenameUtils.removeExtension(fileName);
    }
}
