/*
 * Base SAX filter for readers driven by an IOConfig. One Avro schema per element config is
 * resolved at construction, and getSaxReader turns a config into a reader set up with that schema
 * and a record path. Subclasses implement parse(); parse(InputSource) ignores its argument and
 * calls it.
 */
package org.talend.transform.io;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigSchemaProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.XMLFilterImpl;

public abstract class GenericSaxReader extends XMLFilterImpl implements SourceXMLReader {

    private final IOConfig _ioConfig;
    /**
     * ConcurrentHashMap rejects null values, so a schema provider returning null makes the
     * constructor throw NullPointerException.
     */
    private final Map<ElementIOConfig, Schema> _schemas = new ConcurrentHashMap<>();

    public GenericSaxReader(IOConfig ioConfig, IOConfigSchemaProvider schemaProvider) {
        _ioConfig = ioConfig;
        for (ElementIOConfig elemIOConfig : ioConfig.getElementIOConfigs().values()) {
            _schemas.put(elemIOConfig, schemaProvider.getSchema(elemIOConfig));
        }
    }

    public SaxReader getSaxReader(ElementIOConfig elemIOConfig) {
        Schema schema = _schemas.get(elemIOConfig);

        // without a configured record path, fall back to the schema's original name
        String recordPathToRoot = elemIOConfig.getRecordElementPath();
        if (recordPathToRoot == null) {
            recordPathToRoot = AvroSchemaUtils.getOriginalName(schema);
        }
        SaxReaderFactory factory = IOConfigUtils.getReaderFactory(elemIOConfig);
        // The setter returns the reader itself, so the chain yields the configured reader.
        return factory.get(elemIOConfig, schema).setRecordElementPathToRoot(recordPathToRoot);
    }

    /**
     * XMLFilterImpl would forward features to a parent reader, or throw SAXNotRecognizedException
     * without one; here every request is accepted and dropped.
     */
    @Override
    public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
        // features are ignored
    }

    public IOConfig getIOConfig() {
        return _ioConfig;
    }

    @Override
    public void parse(InputSource input) throws SAXException, IOException {
        parse();
    }
}
