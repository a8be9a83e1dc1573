/*
 * Supplies the flat representation's settings and readers. getConfiguration wraps the
 * representation settings only when they are flat settings and passes null otherwise, which makes
 * FlatConfiguration use its defaults. getReader casts to the FlatConfiguration that
 * getConfiguration returned and ignores the execution properties.
 */
package org.talend.transform.io.flat;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.FlatRepConfig;

/**
 * The readers of the flat representation.
 */
public class FlatSaxReaderFactory implements SaxReaderFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        Object repConfig = elemIOConfig.getRepConfig();
        return new FlatConfiguration(repConfig instanceof FlatRepConfig ? (FlatRepConfig) repConfig : null);
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        return new FlatSaxReader((FlatConfiguration) config, schema);
    }
}
