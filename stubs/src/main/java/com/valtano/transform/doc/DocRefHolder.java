// Stand-in for the host's sample document nodes: a node (structure, map) that holds references to sample documents
package com.valtano.transform.doc;

import com.valtano.transform.runtime.RuntimeElemNode;

public interface DocRefHolder {

    /**
     * The reference of a direction (1 input, 2 output); null when there is none.
     */
    DocRefNode getDocRef(int direction, Object context);

    DocRefNode addDocRef(int direction, RuntimeElemNode elem, Object context);
}
