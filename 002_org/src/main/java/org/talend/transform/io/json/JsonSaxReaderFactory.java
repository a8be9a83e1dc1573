/*
 * Builds JSON SAX readers: getConfiguration wraps the element's rep config in a JsonConfiguration,
 * and getReader creates a JsonSaxReader for the target schema, copies that configuration's
 * matching and preprocessing flags onto it, and sets its XML namespace and prefix.
 */
package org.talend.transform.io.json;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * Create a JSON SAX reader
 */
public class JsonSaxReaderFactory implements SaxReaderFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        return new JsonConfiguration(elemIOConfig.getRepConfig());
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema targetSchema, Map<String, Object> executionProperties) {
        // A new reader is built per call. targetSchema must be a RECORD, otherwise the
        // constructor throws.
        JsonSaxReader reader = new JsonSaxReader(targetSchema);
        // The cast needs a JsonConfiguration, such as the one getConfiguration returns; any other
        // RepConfiguration throws ClassCastException.
        JsonConfiguration jsonConfig = (JsonConfiguration) config;
        reader.setMatching(jsonConfig.getMatching());
        reader.setPreprocessing(jsonConfig.getPreprocessing());
        return reader.setXmlNamespace(
                "urn:valtano:rep:json").setXmlNamespacePrefix("JSON");
    }
}
