/*
 * Builds a SaxWriter from a config, its schema, execution properties and the target Result.
 */
package org.talend.transform.io;

import java.util.Map;

import javax.xml.transform.Result;

import org.apache.avro.Schema;

public interface SaxWriterFactory extends RepConfigurationFactory {
    SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties, Result result);
}
