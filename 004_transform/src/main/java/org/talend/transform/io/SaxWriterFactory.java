package org.talend.transform.io;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * Builds a writer for one element config that writes to the given result.
 */
public interface SaxWriterFactory {
    SaxWriter get(ElementIOConfig repProps, Schema schema, Result result);
}
