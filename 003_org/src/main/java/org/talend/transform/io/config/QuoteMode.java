/*
 * Avro-generated enum of quoting choices; SCHEMA$ lists the same four symbols in declaration
 * order, and getClassSchema returns it to Avro specific readers and writers.
 */
package org.talend.transform.io.config;

import org.apache.avro.Schema;
import org.apache.avro.specific.AvroGenerated;

@AvroGenerated
public enum QuoteMode {
    ALL, MINIMAL, NON_NUMERIC, NEVER;

    public static final Schema SCHEMA$ = new Schema.Parser().parse("{\"type\":\"enum\",\"name\":\"QuoteMode\",\"namespace\":\"org.talend.transform.io.config\",\"symbols\":[\"ALL\",\"MINIMAL\",\"NON_NUMERIC\",\"NEVER\"]}");
    public static Schema getClassSchema() { return SCHEMA$; }
}
