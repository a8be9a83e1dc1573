/*
 * Builds the CSV settings from an element's I/O configuration and opens a CSV writer on a
 * transform result. getConfiguration wraps the representation settings only when they are CSV
 * settings, and passes null otherwise. getWriter expects the configuration that getConfiguration
 * returned, since it casts it.
 */
package org.talend.transform.io.csv;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.utils.StreamResultUtils;

/**
 * The writers of the CSV representation: to the writer of the result, else to its stream or the
 * file of its system id, in the encoding of the settings.
 */
public class CsvSaxWriterFactory implements SaxWriterFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        Object repConfig = elemIOConfig.getRepConfig();
        // Settings of another representation, or none, give null.
        return new CsvConfiguration(repConfig instanceof CsvRepConfig ? (CsvRepConfig) repConfig : null);
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
            Result result) {
        CsvConfiguration csvConfig = (CsvConfiguration) config;
        Writer writer;
        try {
            // An I/O failure while opening becomes an IOConfigException, so callers see one
            // exception type.
            writer = StreamResultUtils.getWriterOrStream(result, csvConfig.getEncoding());
        } catch (IOException e) {
            throw new IOConfigException(e);
        }
        // A null writer means the result is of a kind that StreamResultUtils cannot write to.
        if (writer == null) {
            throw new IOConfigException(Messages.getMessage("CsvSaxWriter.UnsupportedResult"));
        }
        return new CsvSaxWriter(schema, csvConfig, writer);
    }
}
