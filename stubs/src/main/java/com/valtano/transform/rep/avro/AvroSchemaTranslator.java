// Stand-in for the host's Avro representation: turns Avro schemas into structures of the host runtime
package com.valtano.transform.rep.avro;

import java.io.IOException;

import org.apache.avro.Schema;
import org.eclipse.core.runtime.IProgressMonitor;

public interface AvroSchemaTranslator {

    /**
     * Told of each schema translated and each primitive met; false from aboutToTranslate or
     * translated stops the translation.
     */
    interface Listener {

        boolean aboutToTranslate(Schema schema);

        boolean translated(Schema schema);

        void primitiveVisited(String name);
    }

    void translate(IProgressMonitor monitor) throws IOException;
}
