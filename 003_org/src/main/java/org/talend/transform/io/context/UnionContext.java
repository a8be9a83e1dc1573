package org.talend.transform.io.context;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxWriterState;

/**
 * Writer state of a union being written, with the alternative chosen, if any.
 */
public class UnionContext extends StateContext {

    private int _altIndex = -1;

    public UnionContext(Schema schema, SaxWriterState state) {
        super(schema, state);
    }

    /**
     * Chooses the alternative of the union; a schema that is none of them leaves no choice (-1).
     */
    public void setAlternativeSchema(Schema alternativeSchema) {
        _altIndex = getSchema().getTypes().indexOf(alternativeSchema);
    }

    public int getAlternativeIndex() {
        return _altIndex;
    }

    @Override
    public String toString() {
        return "UnionContext [" + super.toString() + ", _altIndex=" + _altIndex + "]";
    }
}
