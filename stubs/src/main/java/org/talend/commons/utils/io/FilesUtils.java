// Stand-in for the host studio's FilesUtils (org.talend.commons.utils.io): file path helpers.
package org.talend.commons.utils.io;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class FilesUtils {

    private FilesUtils() {
    }

    /** The file system path of a URL path, with its %xx escapes decoded. */
    public static String getFileRealPath(String path) {
        return new File(URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8)).getPath(); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
