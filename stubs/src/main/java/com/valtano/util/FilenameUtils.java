// Stand-in for the host's utilities: file name helpers, handing on to commons-io
package com.valtano.util;

public class FilenameUtils {

    public static String removeExtension(String fileName) {
        return org.apache.commons.io.FilenameUtils.removeExtension(fileName);
    }
}
