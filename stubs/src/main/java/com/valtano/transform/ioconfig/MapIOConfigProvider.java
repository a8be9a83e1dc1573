// Stand-in for the host's IO configuration exporters: the IO configurations of the host's own (XQuery) maps, which this stand-in does not make
package com.valtano.transform.ioconfig;

import java.io.IOException;

import org.talend.transform.io.config.Direction;
import org.talend.transform.io.config.IOConfig;

import com.valtano.transform.map.MapNode;

public class MapIOConfigProvider {

    public static boolean canGenerateIOConfig(MapNode map, Direction direction) throws IOException {
        return false;
    }

    public static IOConfig getIOConfig(MapNode map, Direction direction, StreamingConfig streamingConfig)
            throws IOException {
        throw new IOException("The IO configuration of the map " + map.getName() + " is the host's");
    }
}
