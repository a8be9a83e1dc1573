// Stand-in for the host studio's FilesUtils (org.talend.utils.io): copies files.
package org.talend.utils.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FilesUtils {

    private FilesUtils() {
    }

    public static void copyFile(File source, File target) throws IOException {
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
