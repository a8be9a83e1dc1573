package org.talend.transform.components.spark.utils;

import com.valtano.transform.EditorApi;
import com.valtano.transform.map.MapNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.spark.maps.SparkComponentDSQLMap;
import org.talend.transform.components.spark.maps.SparkComponentMap;
import org.talend.transform.components.spark.maps.SparkComponentStandardMap;
import org.talend.transform.components.utils.ComponentDSQLMapUtils;
import org.talend.transform.views.utils.TransformResourceUtil;

/**
 * Map utilities related to Spark ASB components.
 *
 */
public class SparkComponentMapUtils {

    /**
     * Create a SparkComponentMap.
     *
     * Returns null if mapPath is not specified or if no map is found for it.
     */
    public static SparkComponentMap<?> create(String mapAbsolutePath) {
        // Null or empty paths return null before any map lookup.
        if (mapAbsolutePath == null || mapAbsolutePath.isEmpty())
            return null;

        // DSQL maps are wrapped from their file only if the file exists. Other maps are resolved
        // through the editor API. Either lookup failing falls through to null.
        if (ComponentDSQLMapUtils.isDsqlMap(mapAbsolutePath)) {
        	IFile mapFile = TransformResourceUtil.getMapIFile(mapAbsolutePath);
			if (mapFile.exists()) {
				return new SparkComponentDSQLMap(mapFile);
			}
        } else {
        	MapNode mn = TransformResourceUtil.findMap( EditorApi.getEditorApi(),mapAbsolutePath, false);
        	if (mn != null) {
        		return new SparkComponentStandardMap(mn);
        	}
        }
        return null;
    }

    /**
     * Returns the output map element paths in the following format:
     *
     * $PATH1 => $RELATIVE_FOLDER1
     * $PATH2 => $RELATIVE_FOLDER2
     * ...
     *
     * - $RELATIVE_FOLDER is the folder declared for the element in paramsElemPath2Folder.
     * - Else default relative folder is the last segment of the element path.
     */
    public static Map<String, String> getMapElemPathsToOutputFolders(SparkComponentMap<?> map, Map<String, String> paramsElemPath2Folder, String... requiredRep) {

        Map<String, String> mapElemPath2Folder = new HashMap<>();

        // requiredRep is passed on unchanged to getMapElemPaths.
        for (String path : map.getMapElemPaths(ConnectionType.OUT, requiredRep)) {
            IPath p = new Path(path);
            String folder = paramsElemPath2Folder.get(path);
            // The folder lookup needs an exact path match. Example: "/Out/Orders" with no entry
            // maps to "Orders". Iteration order of the HashMap result is not the path order.
            mapElemPath2Folder.put(path, folder == null ? p.lastSegment() : folder );
        }

        return mapElemPath2Folder;
    }

}
