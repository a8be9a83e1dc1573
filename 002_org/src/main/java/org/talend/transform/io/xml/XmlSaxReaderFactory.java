/*
 * Supplies the XML configuration and reader for an element's I/O. getConfiguration wraps the
 * element's representation config in an XmlConfiguration, and getReader returns a new XmlSaxReader
 * on each call.
 */
package org.talend.transform.io.xml;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.XmlRepConfig;

public class XmlSaxReaderFactory implements SaxReaderFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        // The cast throws ClassCastException unless the element was configured with an
        // XmlRepConfig.
        final XmlRepConfig repConfig = (XmlRepConfig) elemIOConfig.getRepConfig();
        return new XmlConfiguration(repConfig);
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        // The configuration, schema and execution properties are not passed to the reader.
        return new XmlSaxReader();
    }

}
