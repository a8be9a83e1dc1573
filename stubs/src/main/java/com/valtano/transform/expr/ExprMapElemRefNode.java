// Stand-in for the host's map model: an expression that refers to an element of the map
package com.valtano.transform.expr;

import com.valtano.base.BaseNode;
import com.valtano.transform.map.MapElemNode;

public class ExprMapElemRefNode extends ExprNode {

    private final MapElemNode _mapElem;

    public ExprMapElemRefNode(MapElemNode mapElem) {
        _mapElem = mapElem;
        setName(mapElem.getName());
    }

    public MapElemNode getMapElem() {
        return _mapElem;
    }

    public BaseNode getReferencedNode() {
        return _mapElem;
    }
}
