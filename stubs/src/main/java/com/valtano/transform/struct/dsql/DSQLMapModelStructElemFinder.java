// Stand-in for the host's structure to DSQL map bridge: the structure element of a DSQL map element (same names from the root)
package com.valtano.transform.struct.dsql;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapArray;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

public class DSQLMapModelStructElemFinder {

    private final DSQLMap _map;

    public DSQLMapModelStructElemFinder(DSQLMap map) {
        _map = map;
    }

    /**
     * The path of names from the root ("/order/items/price"); array items take their array's
     * place.
     */
    public String getTdmPath(DSQLMapElem mapElem, boolean input) {
        List<String> names = new ArrayList<>();
        for (DSQLMapElem e = mapElem; e != null; e = DSQLMapModelUtils.getParent(e)) {
            DSQLMapElem parent = DSQLMapModelUtils.getParent(e);
            if (!(parent instanceof DSQLMapArray)) {
                names.add(0, e.getName());
            }
        }
        return "/" + String.join("/", names);
    }

    public ElemNode find(DSQLMapElem mapElem, boolean input) {
        StructNode struct = DSQLMapModelStructureUtils.getStructure(_map, input);
        return struct == null ? null : struct.findElem(getTdmPath(mapElem, input));
    }
}
