/*
 * Builds a flattening map for a named structure: a builder gets a derived map name, the input
 * schema's root name and structure paths for the input and its flattened counterpart, then builds
 * from the flattened model with a monitor that reports no progress.
 */
package org.talend.transform.flattener.map;

import org.apache.avro.Schema;
import org.talend.transform.flattener.FlattenerUtils;
import org.talend.transform.flattener.map.builder.FlatteningMapBuilder;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.flattener.schema.FlattenedModel;

public class FlatteningMapUtils {
    private static final String MAP = "_Map";
    
    public static FlatteningMap buildFlatteningMap(String name, Schema input, FlattenedModel flattenedModel) {
        FlatteningMapBuilder builder = new FlatteningMapBuilder();
        builder.setMapName(getMapName(name));
        builder.setInputRootName(input.getName());
        builder.setInputStructurePath(FlattenerUtils.getStructurePath(name));
        builder.setOutputStructurePath(FlattenerUtils.getStructurePath(FlattenerUtils
                .getFlattenedStructureName(name)));

        return builder.build(flattenedModel, new NullProgressMonitor());
    }

    /**
     * Appends the suffix, so "Order" gives "Order_Map"; buildFlatteningMap names its map the same
     * way.
     */
    public static String getMapName(String name) {
        return name + FlatteningMapUtils.MAP;
    }
}
