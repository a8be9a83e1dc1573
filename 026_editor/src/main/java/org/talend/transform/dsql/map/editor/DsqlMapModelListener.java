package org.talend.transform.dsql.map.editor;

import com.valtano.transform.struct.StructNode;

import org.talend.transform.dsql.map.model.DSQLMap;

/**
 * Listener on changes in organization of the map elements.
 */
public interface DsqlMapModelListener {

    /**
     * Called when the Map model has been modified.
     */
    void onDsqlMapModelChanged(DSQLMap dsqlMap);

    /**
     * Called when a source or target structure has been added.
     */
    void onStructureAdded(DSQLMap dsqlMap, DSQLMap.Side side, StructNode structNode);

}
