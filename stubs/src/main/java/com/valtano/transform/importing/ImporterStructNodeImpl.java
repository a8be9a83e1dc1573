// Stand-in for the host's structure importers: a structure being imported
package com.valtano.transform.importing;

import com.valtano.transform.struct.StructNode;

public class ImporterStructNodeImpl extends StructNode {

    public ImporterStructNodeImpl(String fullIdentifyingPath) {
        super(fullIdentifyingPath);
    }
}
