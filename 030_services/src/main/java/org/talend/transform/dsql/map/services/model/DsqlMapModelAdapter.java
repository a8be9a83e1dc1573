package org.talend.transform.dsql.map.services.model;

import com.valtano.transform.struct.StructNode;

import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMap.Side;
import org.talend.transform.dsql.map.model.DSQLMapElem;

/**
 * A shortcut class for the {@link DsqlMapModelListener}.
 */
public class DsqlMapModelAdapter implements DsqlMapModelListener {

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.talend.transform.dsql.map.services.model.DsqlMapModelListener#onDsqlMapModelChanged(org.talend.transform.dsql
     * .map.model.DSQLMap)
     */
    @Override
    public void onDsqlMapModelChanged(DSQLMap dsqlMap) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.transform.dsql.map.services.model.DsqlMapModelListener#onStructureAdded(org.talend.transform.dsql
     * .map.model.DSQLMap, org.talend.transform.dsql.map.model.DSQLMap.Side,
     * com.valtano.transform.struct.StructNode)
     */
    @Override
    public void onStructureAdded(DSQLMap dsqlMap, Side side, StructNode addedStructure) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.transform.dsql.map.services.model.DsqlMapModelListener#onRootMapElementChanged(org.talend.
     * transform.dsql.map.model.DSQLMap, org.talend.transform.dsql.map.model.DSQLMap.Side,
     * org.talend.transform.dsql.map.model.DSQLMapElem)
     */
    @Override
    public void onRootMapElementChanged(DSQLMap dsqlMap, Side side, DSQLMapElem newRootMapElem) {
    }

}
