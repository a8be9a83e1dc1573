/*
 * Builds the writers that put SAP IDoc output onto a transformation result. getConfiguration wraps
 * the element's representation settings in a SapIDocsConfiguration, and getWriter expects exactly
 * that object back: it reads the encoding from it, opens a writer on the result, and hands schema,
 * writer, configuration and execution properties to a new SapIDocsSaxWriter.
 */
package org.talend.transform.io.idocs;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.config.SapIDocsRepConfig;
import org.talend.transform.io.utils.StreamResultUtils;

/**
 * The writers of the SAP IDoc representation: to the stream or writer of the result, else to the
 * file of its system id.
 */
public class SapIDocsSaxWriterFactory implements SaxWriterFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        Object repConfig = elemIOConfig.getRepConfig();
        // A representation config of any other type, or none at all, is replaced by null before
        // the configuration is built.
        return new SapIDocsConfiguration(repConfig instanceof SapIDocsRepConfig ? (SapIDocsRepConfig) repConfig : null);
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
            Result result) {
        // The cast holds only for configurations made by getConfiguration; any other type throws
        // ClassCastException here.
        SapIDocsConfiguration idocsConfig = (SapIDocsConfiguration) config;
        Writer writer;
        try {
            // An I/O failure while opening the output is rethrown unchecked as a configuration
            // error.
            writer = StreamResultUtils.getWriterOrStream(result, idocsConfig.getEncoding());
        } catch (IOException e) {
            throw new IOConfigException(e);
        }
        // A null writer is reported as an unsupported result instead of reaching the writer's
        // constructor.
        if (writer == null) {
            throw new IOConfigException(Messages.getMessage("SapIDocsSaxWriter.UnsupportedResult"));
        }
        return new SapIDocsSaxWriter(schema, writer, idocsConfig, executionProperties);
    }
}
