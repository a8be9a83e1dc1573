package org.talend.transform.io.json;

import org.apache.avro.Schema;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * Create a JSON SAX reader
 */
public class JsonSaxReaderFactory implements SaxReaderFactory {

    @Override
    public SaxReader get(ElementIOConfig elemIOConfig, Schema targetSchema) {
        // A new reader is built per call, and elemIOConfig is not used. targetSchema must be a
        // RECORD, otherwise the constructor throws.
        return new JsonSaxReader(targetSchema).setXmlNamespace(
                "urn:valtano:rep:json").setXmlNamespacePrefix("JSON");
    }
}
