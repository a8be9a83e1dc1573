/*
 * Creates map-backed SAX readers. No representation configuration is used, so getConfiguration
 * returns null, and each getReader call returns a new HashMapSaxReader with a fixed namespace and
 * prefix, ignoring the schema and execution properties.
 */
package org.talend.transform.io.hashmap;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.ElementIOConfig;

public class HashMapSaxReaderFactory implements SaxReaderFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        return null;
    }

    @Override
    public SaxReader getReader(RepConfiguration config, final Schema schema,
            Map<String, Object> executionProperties) {
        return new HashMapSaxReader().setXmlNamespace("urn:valtano:rep:map").setXmlNamespacePrefix("Map");
    }
}
