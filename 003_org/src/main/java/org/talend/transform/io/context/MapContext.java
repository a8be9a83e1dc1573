package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

/**
 * Writer state of a map being written.
 */
public class MapContext extends StateContext {

    public MapContext(Schema schema, SaxWriterState state) {
        super(schema, state);
    }
}
