/*
 * Builds the settings and the writer of the HL7 v2 representation. getConfiguration wraps a
 * Hl7V2RepConfig, else falls back to Hl7v2RepConfiguration.getDefault(). getWriter first tries a
 * character Writer from the result. Only when there is none does it open an OutputStream or file
 * from the result. Each outcome goes to the matching Hl7v2SaxWriter constructor.
 */
package org.talend.transform.io.hl7v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Map;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.Hl7V2RepConfig;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.utils.StreamResultUtils;

/**
 * The writers of the HL7 v2 representation: to the writer or stream of the result, else to the file
 * of its system id.
 */
public class Hl7v2SaxWriterFactory implements SaxWriterFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        Object repConfig = elemIOConfig.getRepConfig();
        return repConfig instanceof Hl7V2RepConfig ? new Hl7v2RepConfiguration((Hl7V2RepConfig) repConfig)
                : Hl7v2RepConfiguration.getDefault();
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
            Result result) {
        // The config must come from getConfiguration of this factory; any other RepConfiguration
        // fails this cast.
        Hl7v2RepConfiguration hl7Config = (Hl7v2RepConfiguration) config;
        // The Writer is tried first, so a result that carries one never has a stream or file
        // opened for it.
        Writer writer = StreamResultUtils.getWriter(result);
        if (writer != null) {
            return new Hl7v2SaxWriter(schema, hl7Config, writer);
        }
        OutputStream outputStream;
        try {
            outputStream = StreamResultUtils.getOutputStreamOrFile(result);
        } catch (IOException e) {
            // getWriter declares no checked exception, so the I/O failure is wrapped in the
            // unchecked IOConfigException.
            throw new IOConfigException(e);
        }
        // Reached when the result gives neither a stream nor a file to open.
        if (outputStream == null) {
            throw new IOConfigException("The HL7 v2 writer needs a writer, a stream or a file");
        }
        return new Hl7v2SaxWriter(schema, hl7Config, outputStream);
    }
}
