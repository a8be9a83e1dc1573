package org.talend.transform.dsql.map.services.model;

import com.valtano.transform.struct.StructNode;

import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * Callback for changes to a DSQL map model and for structures added on one side.
 */
public interface DsqlMapModelListener {

    void onDsqlMapModelChanged(DSQLMap dsqlMap);

    void onStructureAdded(DSQLMap dsqlMap, DSQLMap.Side side, StructNode structure);

    /**
     * A root map element of one side was set (or removed: newRootMapElem is null).
     */
    default void onRootMapElementChanged(DSQLMap dsqlMap, DSQLMap.Side side, DSQLMapElem newRootMapElem) {
    }

}
