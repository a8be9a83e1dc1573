package org.talend.transform.io.csv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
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
        return new CsvConfiguration(repConfig instanceof CsvRepConfig ? (CsvRepConfig) repConfig : null);
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
            Result result) {
        CsvConfiguration csvConfig = (CsvConfiguration) config;
        Writer writer = StreamResultUtils.getWriter(result);
        if (writer == null) {
            OutputStream outputStream = StreamResultUtils.getOutputStream(result);
            try {
                if (outputStream == null && result != null && result.getSystemId() != null) {
                    outputStream = new FileOutputStream(new File(new URI(result.getSystemId())));
                }
                if (outputStream == null) {
                    throw new IOConfigException(Messages.getMessage("CsvSaxWriter.UnsupportedResult"));
                }
                writer = new OutputStreamWriter(outputStream, csvConfig.getEncoding());
            } catch (FileNotFoundException | URISyntaxException | UnsupportedEncodingException e) {
                throw new IOConfigException(e);
            }
        }
        return new CsvSaxWriter(schema, csvConfig, writer);
    }
}
