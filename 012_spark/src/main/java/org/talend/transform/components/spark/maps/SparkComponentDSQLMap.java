/*
 * Adapts a DSQL map file to the Spark map interface. Each query looks up the map or its input or
 * output element and hands the work to DSQLConfigUtils.
 */
package org.talend.transform.components.spark.maps;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.maps.ComponentDSQLMap;
import org.talend.transform.dsql.config.DSQLConfigUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

public class SparkComponentDSQLMap extends ComponentDSQLMap implements SparkComponentMap<DSQLMap> {

    public SparkComponentDSQLMap(IFile dsqlMapFile) {
        super(dsqlMapFile);
    }

    @Override
    public int getInputSkipLines() {
        DSQLMapElem dsqlMapElem = getCorrespondingMapElem(ConnectionType.IN);
        // A map without an input element skips no lines.
        if (dsqlMapElem == null) {
            return 0;
        }
        return DSQLConfigUtils.getSkiplines(dsqlMapElem);
    }

    @Override
    public String getCSVOutputHeader() {
        DSQLMap dsqlMap = getMap();
        return DSQLConfigUtils.getCSVHeader(dsqlMap, false);
    }

    @Override
    public String getRootSchema(ConnectionType type) {
        DSQLMap dsqlMap = getMap();
        DSQLMapElem dsqlMapElem = getCorrespondingMapElem(type);
        // Returns null rather than an empty string when the map has no element for the type.
        if (dsqlMapElem == null) {
            return null;
        }
        return DSQLConfigUtils.getSchemaString(dsqlMap, dsqlMapElem);
    }

    @Override
    public Map<String, String> getAvroMapElemsToSchemaString(ConnectionType type) throws IOException {
        DSQLMap dsqlMap = getMap();
        // The flag passed on is true only for ConnectionType.IN; any other value, null included,
        // passes false.
        return DSQLConfigUtils.getAvroMapElemPathsToSchemaString(dsqlMap, ConnectionType.IN.equals(type));
    }

    @Override
    public List<String> getMapElemPaths(ConnectionType type, String... reps) {
        return DSQLConfigUtils.getMapElemPaths(getMap(), ConnectionType.IN.equals(type), reps);
    }

    @Override
    public boolean isShowStorageLevel() {
        // The storage level selector is shown when the output side supports multiple connections.
        return supportMultipleConnections(ConnectionType.OUT);
    }
}
