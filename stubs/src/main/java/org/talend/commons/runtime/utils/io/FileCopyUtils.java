// Stand-in for the host studio's FileCopyUtils (org.talend.commons.runtime.utils.io): copies streams.
package org.talend.commons.runtime.utils.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileCopyUtils {

    private FileCopyUtils() {
    }

    public static void copyStreams(InputStream input, OutputStream output) throws IOException {
        input.transferTo(output);
    }
}
