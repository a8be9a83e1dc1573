/*
 * Builds a SaxWriter for whatever JAXP Result getWriter receives, choosing by the result's runtime
 * type. Stream and object results become an XmlSaxWriter over an OutputStream or Writer, a
 * DOMResult goes to XmlSaxDomWriter, and a dom4j DocumentResult goes to XmlSaxDom4jWriter together
 * with a new empty W3C DOM document. A target the factory cannot handle ends in IOConfigException.
 */
package org.talend.transform.io.xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.dom4j.io.DocumentResult;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterException;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.IOConfigException;
import org.w3c.dom.Document;

/**
 * Xml SAX writer factory.
 */
public class XmlSaxWriterFactory extends XmlSaxReaderFactory implements SaxWriterFactory {

    /**
     * The stream result is tried as an OutputStream, then as a Writer, then through its system ID;
     * the first one that is set is used.
     */
    private SaxWriter get(XmlConfiguration repConfig, 
                    Schema schema, StreamResult streamResult) {

        // Try output stream as Output Stream
        OutputStream outputStream = streamResult.getOutputStream();

        if (outputStream != null) {
            return new XmlSaxWriter(outputStream, repConfig);
        }

        // Try output stream as Writer
        Writer writer = streamResult.getWriter();

        if (writer != null) {
            return new XmlSaxWriter(writer, repConfig);
        }

        // Try output stream as Stream System - open new stream
        String systemId = streamResult.getSystemId();

        // The system ID is parsed as a URI and turned into a File, so it must be an absolute file:
        // URI such as "file:/tmp/out.xml"; a syntax error or a file that cannot be opened becomes
        // IOConfigException.
        if (systemId != null) {
            try {
                outputStream = new BufferedOutputStream(
                        new FileOutputStream(
                                new File(new URI(systemId))));

                try {
                    return new XmlSaxWriter(outputStream, repConfig);
                } catch (SaxWriterException e) {
                    // No writer owns the stream opened here, so it is closed again.
                    try {
                        outputStream.close();
                    } catch (IOException closeError) {
                        // A failure while closing is attached to the construction error as
                        // suppressed, so the original cause stays the one thrown.
                        e.addSuppressed(closeError);
                    }
                    throw e;
                }
            } catch (FileNotFoundException | URISyntaxException e) {
                throw new IOConfigException(e);
            }
        }

        // Result output stream not supported
        throw new IOConfigException(Messages.getMessage("XmlSaxWriterFactory.OutputStreamException"));
    }

    /**
     * A Writer is checked before an OutputStream; any other object, null included, raises
     * IOConfigException naming its simple class name or "null".
     */
    private SaxWriter get(XmlConfiguration repConfig, 
            Schema schema, ObjectResult objectResult) {

        // Try object as Writer
        if (objectResult.getObject() instanceof Writer) {
            return new XmlSaxWriter((Writer) objectResult.getObject(), repConfig);
        }

        // Try object as Output Stream
        if (objectResult.getObject() instanceof OutputStream) {
            return new XmlSaxWriter((OutputStream) objectResult.getObject(), repConfig);
        }

        // Result object not supported
        throw new IOConfigException(
                Messages.getMessage("XmlSaxWriterFactory.ObjectResultException", 
                        objectResult.getObject() == null ? 
                                "null" : objectResult.getObject().getClass().getSimpleName()));
    }

    private SaxWriter get(XmlConfiguration repConfig, 
            Schema schema, DOMResult domResult) {

        return new XmlSaxDomWriter(domResult, repConfig);
    }

    private SaxWriter get(XmlConfiguration repConfig, 
            Schema schema, DocumentResult dom4jResult) {

        // Need to use internal own DOM result
        try {
            // A dom4j target gets its own empty W3C DOM document as a go-between, and a parser
            // configuration failure becomes IOConfigException.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;

            builder = factory.newDocumentBuilder();
            Document domDocument = builder.newDocument();
            DOMResult domResult = new DOMResult(domDocument);

            return new XmlSaxDom4jWriter(dom4jResult, domResult, repConfig);

        } catch (ParserConfigurationException e) {
            throw new IOConfigException(e);
        }
    }

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, 
            Map<String, Object> executionProperties, Result result) {

        // The cast throws ClassCastException for any configuration that is not an
        // XmlConfiguration.
        XmlConfiguration repConfig = (XmlConfiguration) config;

        // The result is sent to the get overload for its runtime type; an unmatched type ends in
        // IOConfigException naming its full class name.
        if (result instanceof StreamResult) {
            return get(repConfig, schema, (StreamResult) result);
        } else if (result instanceof ObjectResult) {
            return get(repConfig, schema, (ObjectResult) result);
        } else if (result instanceof DOMResult) {
            return get(repConfig, schema, (DOMResult) result);
        } else if (result instanceof DocumentResult) {
            return get(repConfig, schema, (DocumentResult) result);
        }

        // Result type not supported
        throw new IOConfigException(Messages.getMessage("XmlSaxWriterFactory.ResultException", 
                result.getClass().getName()));
    }
}
