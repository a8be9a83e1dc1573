package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

/**
 * Writer state of a dimension being written.
 */
public class DimensionContext extends StateContext {

    public DimensionContext(Schema schema, SaxWriterState state) {
        super(schema, state);
    }
}
