package org.talend.transform.components.spark.utils;

import com.valtano.transform.map.MapNode;

import org.talend.transform.components.utils.MapCreationUtils;

public class MapUtils {

    private static final String CONNECTION_REPRESENTATION = "AVRO"; //$NON-NLS-1$

    /**
     * With isIn true the map is left untouched; output maps always get the AVRO representation.
     */
    public static void synchronizeMap(MapNode mapNode, boolean isIn) {
        if (isIn) {
            return;
        }

        // Only output maps get their IO expressions updated
        MapCreationUtils.setIoExpressions(mapNode, false, CONNECTION_REPRESENTATION);
    }
}
