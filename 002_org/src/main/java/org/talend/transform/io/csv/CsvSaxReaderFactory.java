/*
 * Creates CSV readers. getConfiguration wraps the element's settings, and getReader must be given
 * that configuration object.
 */
package org.talend.transform.io.csv;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * The readers of the CSV representation.
 */
public class CsvSaxReaderFactory implements SaxReaderFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        Object repConfig = elemIOConfig.getRepConfig();
        // Settings of any other kind become null, and CsvConfiguration replaces null with default
        // settings.
        return new CsvConfiguration(repConfig instanceof CsvRepConfig ? (CsvRepConfig) repConfig : null);
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        // The cast fails if the configuration did not come from getConfiguration.
        return new CsvSaxReader((CsvConfiguration) config, schema);
    }
}
