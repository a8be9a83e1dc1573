/*
 * Avro-generated enum of line-ending choices; SCHEMA$ is parsed from JSON listing the same symbols
 * in declaration order and is returned by getClassSchema.
 */
package org.talend.transform.io.config;

import org.apache.avro.Schema;
import org.apache.avro.specific.AvroGenerated;

@AvroGenerated
public enum NewLineType {
    PLATFORM, SPECIFIED, WINDOWS, UNIX, MAC;

    public static final Schema SCHEMA$ = new Schema.Parser().parse("{\"type\":\"enum\",\"name\":\"NewLineType\",\"namespace\":\"org.talend.transform.io.config\",\"symbols\":[\"PLATFORM\",\"SPECIFIED\",\"WINDOWS\",\"UNIX\",\"MAC\"]}");
    public static Schema getClassSchema() { return SCHEMA$; }
}
