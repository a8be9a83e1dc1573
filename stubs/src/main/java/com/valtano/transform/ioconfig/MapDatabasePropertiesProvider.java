// Stand-in for the host's IO configuration exporters: the database properties of the host's own maps (none here)
package com.valtano.transform.ioconfig;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import com.valtano.transform.map.MapNode;

public class MapDatabasePropertiesProvider {

    public static Map<String, Properties> getDatabaseProperties(MapNode map) {
        return Collections.emptyMap();
    }
}
