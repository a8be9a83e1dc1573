package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

/**
 * Writer state of a primitive being written.
 */
public class PrimitiveContext extends StateContext {

    public PrimitiveContext(Schema schema, SaxWriterState state) {
        super(schema, state);
    }
}
