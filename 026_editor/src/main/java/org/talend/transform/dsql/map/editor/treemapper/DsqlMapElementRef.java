package org.talend.transform.dsql.map.editor.treemapper;

import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.dsql.map.model.DSQLMapRefOrExpanded;

public class DsqlMapElementRef extends DSQLMapRefOrExpanded {

    public DsqlMapElementRef(DSQLMapRef mapElemRef) {
        super(mapElemRef);
    }
    
    public void expand(DsqlMapApi dsqlMapApi, DSQLMap.Side side) {
        DSQLMap dsqlMap = dsqlMapApi.getDsqlMap();
        // Expansion must come first: only after it does the expanded element exist for the path
        // update below.
        dsqlMap.getFactory().expand(this);
        // A ref that is no longer a child of its parent is left unexpanded.
        if (!isExpanded()) {
            return;
        }
        // the expanded map element is a COPY of the ref ==> 
        // remove all paths of the ref and 
        // "copy" all paths of the ref to the expanded map element  
        dsqlMapApi.getDsqlMapElemPaths().clear(getMapElemRef());
        // Paths are rebuilt only on the given side.
        dsqlMapApi.getDsqlMapElemPaths().updateAfterCreate(getExpandedMapElemRef(), side); 
    }

}
