/*
 * Builds the settings and the writer of the flat representation. getConfiguration passes the
 * element's rep config to FlatConfiguration when it is a FlatRepConfig, else passes null.
 * getWriter takes that configuration back and opens a Writer on the result in its encoding. It
 * then hands the Writer to FlatSaxWriter with the schema.
 */
package org.talend.transform.io.flat;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.FlatRepConfig;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.utils.StreamResultUtils;

/**
 * The writers of the flat representation: to the writer of the result, else to its stream or the
 * file of its system id, in the encoding of the settings.
 */
public class FlatSaxWriterFactory implements SaxWriterFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        Object repConfig = elemIOConfig.getRepConfig();
        return new FlatConfiguration(repConfig instanceof FlatRepConfig ? (FlatRepConfig) repConfig : null);
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
            Result result) {
        // The config must come from getConfiguration of this factory; any other RepConfiguration
        // fails this cast.
        FlatConfiguration flatConfig = (FlatConfiguration) config;
        Writer writer;
        try {
            writer = StreamResultUtils.getWriterOrStream(result, flatConfig.getEncoding());
        } catch (IOException e) {
            // getWriter declares no checked exception, so the I/O failure is wrapped in the
            // unchecked IOConfigException.
            throw new IOConfigException(e);
        }
        // A null means the result offered nothing this helper could write to.
        if (writer == null) {
            throw new IOConfigException(Messages.getMessage("FlatSaxWriter.UnsupportedResult"));
        }
        return new FlatSaxWriter(schema, flatConfig, writer);
    }
}
