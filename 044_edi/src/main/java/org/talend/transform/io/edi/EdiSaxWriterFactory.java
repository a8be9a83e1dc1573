/*
 * Creates EDI writers for StreamResult destinations. It prefers an output stream, then a file
 * named by a file URI system id, then a character writer. Configuration is built the same way as
 * for the reader.
 */
package org.talend.transform.io.edi;

import java.io.BufferedOutputStream;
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

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.ElementIOConfig;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.utils.StreamResultUtils;

public class EdiSaxWriterFactory implements SaxWriterFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig config, Schema schema) {
        return EdiSaxReaderFactory.createRepConfiguration(config, schema);
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> connectorParams, Result destination) {
        // Only StreamResult is supported. Any other result, or a stream result with neither a
        // stream, a system id nor a writer, ends in IOConfigException naming the destination
        // class.
        if (destination instanceof StreamResult) {
            String sysId = destination.getSystemId();

            OutputStream os = StreamResultUtils.getOutputStream(destination);
            // The system id must be a file URI, because new File(URI) rejects other forms with
            // IllegalArgumentException. That error, a bad URI and a file that cannot be opened all
            // become IOConfigException. The opened stream is buffered.
            if (os == null && sysId!=null) {
                // the system id is only supported as a file URI
                try {
                    os = new BufferedOutputStream(new FileOutputStream(new File(new URI(sysId))));
                } catch (FileNotFoundException | URISyntaxException | IllegalArgumentException e) {
                    //TODO use translatable message
                    throw new IOConfigException(e);
                }
            }

            // An output stream, whether given or opened from the system id, wins over a character
            // writer.
            if (os != null) {
                return new EdiSaxWriter(schema, (EdiConfiguration) config, os);
            }

            Writer w = StreamResultUtils.getWriter(destination);
            if (w != null) {
                return new EdiSaxWriter(schema, (EdiConfiguration) config, w);
            }
        }
        throw new IOConfigException(
                Messages.getMessage("EdiSaxWriterFactory.UnsupportedResult", destination.getClass().getName()));
    }

}
