// Stand-in for the host's IO configuration exporters: the exporter of the host's own (XQuery) maps, which this stand-in cannot export
package com.valtano.transform.ioconfig;

import java.io.IOException;

import com.valtano.transform.map.MapNode;

public class StandardMapConfigExporter {

    private final IOConfigResourceExporter _resourceExporter;

    public StandardMapConfigExporter(IOConfigResourceExporter resourceExporter) {
        _resourceExporter = resourceExporter;
    }

    public IOConfigResourceExporter getResourceExporter() {
        return _resourceExporter;
    }

    public static boolean canExportInOutConfigs(MapNode map) throws IOException {
        return false;
    }

    public boolean canExportMapConfigurationFiles(String mapPath) throws IOException {
        return false;
    }

    public void exportMapConfigurationFiles(String mapPath, String projectName, boolean exportRelated)
            throws IOException {
        throw new IOException("The map " + mapPath + " is the host's own and is not exported here");
    }

    /**
     * The engine's status of the last export; none here.
     */
    public <T> T getExportStatus() {
        return null;
    }
}
