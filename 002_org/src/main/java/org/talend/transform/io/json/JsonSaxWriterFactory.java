/*
 * Builds JSON writers for the SAX-style transform pipeline. getConfiguration wraps the element's
 * representation config, and getWriter accepts only an ObjectResult or a StreamResult. It chooses,
 * in order, the result's output stream, a file opened from the systemId URI, and then the result's
 * Writer.
 */
package org.talend.transform.io.json;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.utils.StreamResultUtils;

public class JsonSaxWriterFactory implements SaxWriterFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        return new JsonConfiguration(elemIOConfig.getRepConfig());
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties, Result result) {
        checkResult(result);
        OutputStream outputStream = StreamResultUtils.getOutputStream(result);
        String systemId = result.getSystemId();
        // A systemId is used only when no stream is present. It must parse as a URI that File can
        // accept, and a missing file or a bad URI is rethrown as IOConfigException.
        if (outputStream == null && systemId != null) {
            try {
                outputStream = new FileOutputStream(new File(new URI(systemId)));
            } catch (FileNotFoundException | URISyntaxException e) {
                throw new IOConfigException(e);
            }
        }
        if (outputStream != null) {
            return new JsonSaxWriter(schema, outputStream);
        }
        Writer writer = StreamResultUtils.getWriter(result);
        if (writer != null) {
            return new JsonSaxWriter(schema, writer);
        }
        // Reached when the result offers no output stream, no usable systemId and no Writer.
        throw new IOConfigException(Messages.getMessage("Json.SaxWriter.UsupportedResult"));
    }

    private static void checkResult(Result result) throws IOConfigException {
        // A null result fails this check as well, and its class is reported as null in the
        // message.
        if (!(result instanceof ObjectResult) && !(result instanceof StreamResult)) {
            throw new IOConfigException(Messages.getMessage("Json.SaxWriter.UsupportedResultType",
                    result == null ? null : result.getClass()));
        }
    }
}
