/*
 * Builds JSON SAX writers from an element IO configuration and a JAXP Result. getConfiguration
 * copies the JSON representation settings into a JsonWriterConfig. getWriter expects that same
 * config back, checks the Result, turns it into a character Writer, and then picks the compatible
 * or the standard writer from the backward-compatible flag. getWriter casts its config argument,
 * so callers must pass it what getConfiguration returned.
 */
package org.talend.transform.io.json.output;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.io.utils.StreamResultUtils;

/**
 * Factory used to get {@link JsonSaxWriter}.
 */
public class JsonSaxWriterFactory implements SaxWriterFactory {

    /**
     * Only ObjectResult and StreamResult pass. A null result also fails here, and the message then
     * carries a null class.
     */
    private static void checkResult(Result result) throws IOConfigException {
        if (!(result instanceof ObjectResult || result instanceof StreamResult)) {
            throw new IOConfigException(
                    Messages.getMessage("Json.SaxWriter.UsupportedResultType", result == null ? null : result.getClass()));
        }
    }

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        // The element's representation config must be a JsonRepConfig, or this cast throws
        // ClassCastException.
        JsonRepConfig repConfig = (JsonRepConfig) elemIOConfig.getRepConfig();
        return new JsonWriterConfig() //
                .setBufferCapacity(repConfig.getWriterBufferCapacity()) //
                .setDisableArrayWrapping(repConfig.getWriterDisableArrayWrapping()) //
                .setForceArrayWrapping(repConfig.getWriterForceArrayWrapping()) //
                .setNewlineDelimitedJson(repConfig.getWriterNewlineDelimitedJson()) //
                .setPretty(repConfig.getWriterPrettyPrint()) //
                .setIndentCount(repConfig.getWriterIndentCount()) //
                .setWriterBackwardCompatible(repConfig.getWriterBackwardCompatible()) //
                .setEncoding(repConfig.getEncoding());
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties, Result result) {
        // The result is checked before anything is opened, so an unsupported result type never
        // creates a file.
        checkResult(result);
        JsonWriterConfig jsonConfig = (JsonWriterConfig) config;
        return createSaxWriter(createWriter(result, jsonConfig.getEncoding()), jsonConfig, schema);
    }

    /**
     * Tries three sources in order: a Writer already on the result, then its OutputStream, then a
     * file named by the system ID. Checked errors from opening the file, parsing the URI or the
     * encoding name are rethrown as IOConfigException.
     */
    private Writer createWriter(Result result, String encoding) {
        try {
            Writer writer = StreamResultUtils.getWriter(result);
            if (writer != null) {
                return writer;
            }
            OutputStream outputStream = StreamResultUtils.getOutputStream(result);
            String systemId = result.getSystemId();
            if (outputStream == null && systemId != null) {
                // The system ID must be an absolute file URI such as file:/tmp/out.json, because
                // new File(URI) accepts only that form.
                outputStream = new BufferedOutputStream(new FileOutputStream(new File(new URI(systemId))));
                try {
                    return new OutputStreamWriter(outputStream, encoding);
                } catch (UnsupportedEncodingException e) {
                    // This stream was opened here, so it is closed before the error is rethrown to
                    // avoid leaking the file handle. A failure while closing is attached to the
                    // original error as suppressed.
                    try {
                        outputStream.close();
                    } catch (IOException closeError) {
                        e.addSuppressed(closeError);
                    }
                    throw e;
                }
            }
            // This point means there is no Writer, no OutputStream and no system ID to fall back
            // on.
            if (outputStream == null) {
                throw new IOConfigException(Messages.getMessage("Json.SaxWriter.UsupportedResult"));
            }
            return new OutputStreamWriter(outputStream, encoding);
        } catch (FileNotFoundException | URISyntaxException | UnsupportedEncodingException e) {
            throw new IOConfigException(e);
        }
    }

    /**
     * When the backward-compatible flag is set, JsonSaxWriterCompat is used in place of
     * JsonSaxWriter.
     */
    private JsonSaxWriter createSaxWriter(Writer writer, JsonWriterConfig jsonConfig, Schema schema) {
        return jsonConfig.isWriterBackwardCompatible() ? new JsonSaxWriterCompat(schema, writer, jsonConfig)
                : new JsonSaxWriter(schema, writer, jsonConfig);
    }
}
