package org.talend.transform.dsql.map.services.model;

import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.dsql.map.model.DSQLMapRefOrExpanded;
import org.talend.transform.dsql.map.services.DsqlMapServices;

public class DsqlMapElementRef extends DSQLMapRefOrExpanded {

    public DsqlMapElementRef(DSQLMapRef mapElemRef) {
        super(mapElemRef);
    }

    /**
     * Expands through the map's factory, then drops the path state kept for the unexpanded
     * reference and records paths for the expanded one on the given side. Clearing comes first so
     * the old reference's paths do not linger.
     */
    public void expand(DsqlMapServices dsqlMapServices, DSQLMap.Side side) {

        DSQLMap dsqlMap = dsqlMapServices.getDsqlMap();
        dsqlMap.getFactory().expand(this);
        // A ref that is no longer a child of its parent is left unexpanded.
        if (!isExpanded()) {
            return;
        }

        // Update map elements paths state on expand
        dsqlMapServices.getDsqlMapElemPaths().clear(getMapElemRef());
        dsqlMapServices.getDsqlMapElemPaths().updateAfterCreate(getExpandedMapElemRef(), side);
    }

}
