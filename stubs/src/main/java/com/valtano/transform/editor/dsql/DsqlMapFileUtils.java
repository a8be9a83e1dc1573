// Stand-in for the host's DSQL map editor hooks: tells DSQL map files
package com.valtano.transform.editor.dsql;

import org.eclipse.core.resources.IFile;

public class DsqlMapFileUtils {

    public static final String EXTENSION = "dsqlmap";

    public static boolean isDsqlMap(IFile file) {
        return file != null && EXTENSION.equals(file.getFileExtension());
    }
}
