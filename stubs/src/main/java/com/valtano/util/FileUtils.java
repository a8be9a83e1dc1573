// Stand-in for the host's utilities: file helpers, handing on to commons-io
package com.valtano.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    public static void copyFile(File from, File to) throws IOException {
        org.apache.commons.io.FileUtils.copyFile(from, to);
    }

    /**
     * Copies the stream into the file and closes the stream.
     */
    public static void copyFile(InputStream from, File to) throws IOException {
        org.apache.commons.io.FileUtils.copyInputStreamToFile(from, to);
    }

    /**
     * Deletes a file or a folder with its content; true when nothing is left.
     */
    public static boolean deleteFile(File file) {
        return org.apache.commons.io.FileUtils.deleteQuietly(file) || !file.exists();
    }
}
