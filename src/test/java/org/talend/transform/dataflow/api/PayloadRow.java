package org.talend.transform.dataflow.api;

import org.apache.avro.Schema;
import org.apache.avro.specific.SpecificRecordBase;

/**
 * The record class that a job generates for an output connection of one payload column.
 */
public class PayloadRow extends SpecificRecordBase {

    public static final Schema SCHEMA$ = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"PayloadRow\","
            + "\"namespace\":\"org.talend.transform.dataflow.api\",\"fields\":[{\"name\":\"payload\",\"type\":\"string\"}]}");

    private CharSequence payload;

    @Override
    public Schema getSchema() {
        return SCHEMA$;
    }

    @Override
    public Object get(int field) {
        return payload;
    }

    @Override
    public void put(int field, Object value) {
        payload = (CharSequence) value;
    }
}
