package org.talend.transform.io;

import org.apache.avro.Schema;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * Builds a reader for one element config, given the schema resolved for it.
 */
public interface SaxReaderFactory {
    SaxReader get(ElementIOConfig elemIOConfig, Schema schema);
}
