// Stand-in for the host's map (key/value) representation: the Java map representation of a structure
package com.valtano.transform.rep.map;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.struct.RepNode;

public class MapRepNode extends RepNode {

    public MapRepNode(BaseTypeNode type) {
        super(type);
    }
}
