/*
 * Gives read access to a map's path, its resolved MapNode and its output element-to-folder pairs.
 */
package org.talend.transform.components.spark.thmapfile;

import com.valtano.transform.map.MapNode;

import java.util.List;

public interface IMapData {

    List<Element2Folder> getOutputElement2Folders();

    MapNode getMapNode();

    String getMap();

}
