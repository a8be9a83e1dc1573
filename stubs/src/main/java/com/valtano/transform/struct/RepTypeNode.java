// Stand-in for the host's structure model: the type of a representation (XML 172, flat 173, JSON 177, map 178, Avro 179, COBOL 180 ...)
package com.valtano.transform.struct;

import java.util.List;

import com.valtano.base.BaseTypeNode;

public class RepTypeNode extends BaseTypeNode {

    public RepTypeNode(int typeNumber, String name) {
        super(typeNumber, name, "Representations");
    }

    /**
     * The representations of this type that the runtime knows.
     */
    public List<BaseTypeNode> getAvailableReps() {
        return getRuntime() == null ? List.of(this) : getRuntime().getType(StructNode.REPS_HEADER).getCreateSubordinateTypes();
    }
}
