package org.talend.transform.components.spark.utils;

import com.valtano.transform.EditorApi;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import org.eclipse.core.resources.IProject;

import org.talend.transform.components.utils.MapCreationUtils;

public class MapUtils {

    /**
     * A map from a structure read with its own representation to a generated output structure
     * written with the given one (AVRO for the Spark components).
     */
    public static MapNode createMap(EditorApi api, IProject iProject, String mapPath, StructNode iStructure, RepNode iRep,
            StructNode oStructure, RepNode oRep) {
        return MapCreationUtils.createMap(api, iProject, mapPath, iStructure, iRep, false, oStructure, oRep, true);
    }

    private static final String CONNECTION_REPRESENTATION = "AVRO"; //$NON-NLS-1$

    /**
     * With isIn true the map is left untouched; output maps always get the AVRO representation.
     */
    public static void synchronizeMap(MapNode mapNode, boolean isIn) {
        if (isIn) {
            return;
        }

        // Only output maps get their IO expressions updated
        MapCreationUtils.setIoExpressions(mapNode.getOutputMapElem(), false, CONNECTION_REPRESENTATION);
    }
}
