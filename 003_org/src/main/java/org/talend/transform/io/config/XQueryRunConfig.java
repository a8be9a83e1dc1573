package org.talend.transform.io.config;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.Schema;
import org.apache.avro.specific.SpecificRecordBase;

/**
 * The run settings an exported XQuery map needs beside its code: the value sets of its validation
 * functions, each a list of the values allowed.
 */
public class XQueryRunConfig extends SpecificRecordBase implements IOConfigBase {

    private static final long serialVersionUID = 1L;

    public static final Schema SCHEMA$ = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"XQueryRunConfig\","
            + "\"namespace\":\"org.talend.transform.io.config\",\"fields\":[{\"name\":\"valueSets\",\"type\":"
            + "{\"type\":\"array\",\"items\":{\"type\":\"array\",\"items\":{\"type\":\"string\","
            + "\"avro.java.string\":\"String\"}}},\"default\":[]}]}");

    private List<List<String>> valueSets = new ArrayList<>();

    public static Schema getClassSchema() {
        return SCHEMA$;
    }

    @Override
    public Schema getSchema() {
        return SCHEMA$;
    }

    public List<List<String>> getValueSets() {
        return valueSets;
    }

    @Override
    public Object get(int field) {
        if (field == 0) {
            return valueSets;
        }
        throw new AvroRuntimeException("Bad index");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void put(int field, Object value) {
        if (field != 0) {
            throw new AvroRuntimeException("Bad index");
        }
        valueSets = (List<List<String>>) value;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private List<List<String>> valueSets = new ArrayList<>();

        public Builder setValueSets(List<List<String>> valueSets) {
            this.valueSets = valueSets;
            return this;
        }

        public XQueryRunConfig build() {
            XQueryRunConfig config = new XQueryRunConfig();
            config.valueSets = valueSets;
            return config;
        }
    }
}
