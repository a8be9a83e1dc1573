// Stand-in for the host's node framework: import and export of main nodes; the host's XSLT maps are not rebuilt
package com.valtano.base;

import org.eclipse.core.resources.IFile;

public class ImportExportBase {

    /**
     * The message for a map written in the host's XSLT form, which this stand-in does not read.
     */
    public static String getXsltMapError(IFile file) {
        return "The map " + (file == null ? "" : file.getFullPath()) + " is an XSLT map, which cannot be used here";
    }
}
