package org.talend.transform.io.idocs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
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
        return new SapIDocsConfiguration(repConfig instanceof SapIDocsRepConfig ? (SapIDocsRepConfig) repConfig : null);
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
            Result result) {
        SapIDocsConfiguration idocsConfig = (SapIDocsConfiguration) config;
        Writer writer = StreamResultUtils.getWriter(result);
        if (writer != null) {
            return new SapIDocsSaxWriter(schema, writer, idocsConfig, executionProperties);
        }
        OutputStream outputStream = StreamResultUtils.getOutputStream(result);
        if (outputStream == null && result != null && result.getSystemId() != null) {
            try {
                outputStream = new FileOutputStream(new File(new URI(result.getSystemId())));
            } catch (FileNotFoundException | URISyntaxException e) {
                throw new IOConfigException(e);
            }
        }
        if (outputStream == null) {
            throw new IOConfigException(Messages.getMessage("SapIDocsSaxWriter.UnsupportedResult"));
        }
        return new SapIDocsSaxWriter(schema, outputStream, idocsConfig, executionProperties);
    }
}
