/*
 * Avro enum with two symbols, INPUT and OUTPUT; SCHEMA$ lists them in the same order, so each
 * ordinal matches its schema symbol index.
 */
package org.talend.transform.io.config;

import org.apache.avro.Schema;
import org.apache.avro.specific.AvroGenerated;

@AvroGenerated
public enum Direction {
    INPUT,
    OUTPUT;

    public static final Schema SCHEMA$ = new Schema.Parser()
            .parse("{\"type\":\"enum\",\"name\":\"Direction\",\"namespace\":\"org.talend.transform.io.config\",\"symbols\":[\"INPUT\",\"OUTPUT\"]}");

    public static Schema getClassSchema() {
        return SCHEMA$;
    }
}
