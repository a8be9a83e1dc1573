// Stand-in for the host's IO configuration exporters: where the exporters put the configuration files they make
package com.valtano.transform.ioconfig;

import java.io.IOException;
import java.net.URL;

public interface IOConfigResourceExporter {

    void addResource(String destinationConfigFilesPath, URL sourceLocationUrl);

    void export() throws IOException;
}
