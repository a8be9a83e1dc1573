// Stand-in for the host's IO configuration exporters: the exporter of the IO configurations of the host's structures, which this stand-in cannot export
package com.valtano.transform.ioconfig;

import java.io.IOException;

import com.valtano.transform.struct.StructNode;

public class StructIOConfigExporter {

    private final IOConfigResourceExporter _resourceExporter;

    public StructIOConfigExporter(IOConfigResourceExporter resourceExporter) {
        _resourceExporter = resourceExporter;
    }

    public IOConfigResourceExporter getResourceExporter() {
        return _resourceExporter;
    }

    public boolean canExportInOutConfigs(StructNode struct, String inRepName, String outRepName) throws IOException {
        return false;
    }

    public void exportStructConfigurationFiles(StructNode struct, String structPath, String inRepName,
            String outRepName, String projectName) throws IOException {
        throw new IOException("The structure " + structPath + " is the host's own and is not exported here");
    }

    public <T> T getExportStatus() {
        return null;
    }
}
