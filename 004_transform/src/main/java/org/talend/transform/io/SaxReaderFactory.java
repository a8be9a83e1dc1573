package org.talend.transform.io;

import java.util.Map;

import org.apache.avro.Schema;

/**
 * Builds a reader for one element config, given the schema and settings resolved for it.
 */
public interface SaxReaderFactory extends RepConfigurationFactory {
    SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties);
}
