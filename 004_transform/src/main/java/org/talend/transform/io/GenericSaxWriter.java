/*
 * Base content handler for writers driven by an IOConfig. Schemas for all element configs are
 * resolved once at construction, and getSaxWriter combines one config's factory, schema and Result
 * into a SaxWriter.
 */
package org.talend.transform.io;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfig;
import org.talend.transform.io.config.IOConfigSchemaProvider;
import org.talend.transform.io.config.IOConfigUtils;
import org.xml.sax.helpers.DefaultHandler;

public abstract class GenericSaxWriter extends DefaultHandler {

    private final IOConfig _ioConfig;
    private final Map<ElementIOConfig, Schema> _schemas = new ConcurrentHashMap<>();

    public GenericSaxWriter(IOConfig ioConfig, IOConfigSchemaProvider schemaProvider) {
        _ioConfig = ioConfig;
        for (ElementIOConfig elemIOConfig : ioConfig.getElementIOConfigs().values()) {
            _schemas.put(elemIOConfig, schemaProvider.getSchema(elemIOConfig));
        }
    }

    public SaxWriter getSaxWriter(ElementIOConfig elemIOConfig, Result result) {
        SaxWriterFactory factory = IOConfigUtils.getWriterFactory(elemIOConfig);
        // The writer is not started here; CompositeSaxWriter calls startDocument on it right after
        // creation. A config absent from the constructor's map gets a null schema.
        return factory.get(elemIOConfig, _schemas.get(elemIOConfig), result);
    }

    public IOConfig getIOConfig() {
        return _ioConfig;
    }
}
