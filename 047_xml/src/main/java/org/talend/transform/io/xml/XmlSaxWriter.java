/*
 * Turns SAX content events into XML text through a StAX XMLStreamWriter, so a SAX producer can
 * write straight to an OutputStream, a Writer or a JAXP Result. Prefix mappings announced by
 * startPrefixMapping are held until the next start tag and written there as namespace
 * declarations, skipping a prefix already bound to the same URI; endPrefixMapping drops the
 * binding again. A stack of element local names follows the current path, and reportStatus turns
 * it into a string that gives context when a write fails. Events must come in SAX order:
 * startDocument, balanced start and end element pairs, then endDocument, which flushes the output.
 */
package org.talend.transform.io.xml;

import java.io.OutputStream;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;

import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterContextStatus;
import org.talend.transform.io.SaxWriterErrorHandler;
import org.talend.transform.io.SaxWriterException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Xml SAX writer.
 */
public class XmlSaxWriter extends DefaultHandler implements SaxWriter, SaxWriterContextStatus {

    /**
     * One StAX factory is created with the class and serves every instance.
     */
    private static final XMLOutputFactory XML_OUTPUT_FACTORY = XMLOutputFactory.newInstance();

    private static final String XML_VERSION = "1.0";
    private static final String NS_PREFIX_SEP = ":";
    private static final String EMPTY_STRING = "";

    /**
     * Prefix of attributes that are not written to the output.
     */
    private static final String OSDT_ATTRIBUTE_PREFIX = "__osdt";

    /**
     * XML stream writer.
     */
    private final XMLStreamWriter _xmlWriter;

    /**
     * Repetition configuration used by this writer.
     */
    private final XmlConfiguration _repConfig;

    /**
     * Stores the prefix mapping requests since startElement(...)
     */
    private final Map<String, String> _prefixMappingRequests = new LinkedHashMap<String, String>();

    /**
     * Keep track of defined naming spaces
     */
    private final Map<String, String> _activePrefixMapping = new LinkedHashMap<String, String>();

    /**
     * XML root element to current path (XML path hierarchy).
     */
    private Stack<String> _hierachy = new Stack<String>();

    /**
     * Error handler
     */
    private SaxWriterErrorHandler _errorHandler;

    /**
     * Constructor.
     * 
     * @param outputStream
     *            The output stream to write to.
     * @param repConfig
     *            The repetition configuration settings for this writer to use.
     */
    public XmlSaxWriter(OutputStream outputStream, XmlConfiguration repConfig) {
        _repConfig = repConfig;

        try {
            // The configured encoding is used to encode the bytes, which keeps them in line with
            // the encoding that startDocument names in the XML declaration.
            _xmlWriter = XML_OUTPUT_FACTORY.createXMLStreamWriter(outputStream, repConfig.getEncoding());
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.XMLWriterCreationFailed"), this, e);
        }
    }

    /**
     * Constructor.
     * 
     * @param writer
     *            The writer to write to.
     * @param repConfig
     *            The repetition configuration settings for this writer to use.
     */
    public XmlSaxWriter(Writer writer, XmlConfiguration repConfig) {
        _repConfig = repConfig;

        try {
            // A Writer takes characters, so no encoding is given here, yet startDocument still
            // names the configured encoding in the declaration.
            _xmlWriter = XML_OUTPUT_FACTORY.createXMLStreamWriter(writer);
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.XMLWriterCreationFailed"), this, e);
        }
    }

    /**
     * Constructor.
     * 
     * @param result
     *            The result to write to.
     * @param repConfig
     *            The repetition configuration settings for this writer to use.
     */
    public XmlSaxWriter(Result result, XmlConfiguration repConfig) {
        _repConfig = repConfig;

        try {
            _xmlWriter = XML_OUTPUT_FACTORY.createXMLStreamWriter(result);
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.XMLWriterCreationFailed"), this, e);
        }
    }

    @Override
    public void startDocument() throws SAXException {
        try {
            // When the configuration omits the declaration nothing is written here, and the first
            // start tag begins the output.
            if (_repConfig.getOmitXMLDeclaration()) {
                return;
            }

            _xmlWriter.writeStartDocument(_repConfig.getEncoding(), XML_VERSION);
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.StartDocumentFailed"), this, e);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        try {
            // writeEndDocument closes any start tags still open; flush pushes buffered output to
            // the target without closing it.
            _xmlWriter.writeEndDocument();
            _xmlWriter.flush();
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.EndDocumentFailed"), this, e);
        }
    }

    @Override
    public void characters(char[] chars, int start, int len) throws SAXException {
        try {
            // The StAX writer escapes the text, so characters such as < and & come out as
            // entities.
            _xmlWriter.writeCharacters(chars, start, len);
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.WriteCharactersFailed"), this, e);
        }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        // Whitespace the parser calls ignorable is still kept and written as ordinary text.
        characters(ch, start, length);
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        // The name is pushed before the write, so reportStatus names this element if the write
        // fails.
        _hierachy.push(localName);

        try {
            // The prefix comes from qName: "ns1:order" gives "ns1" and "order" gives "".
            _xmlWriter.writeStartElement(getPrefix(qName), localName, namespaceURI);

            // Output any namespaces mapping at the start tag if
            // necessary/required.
            // Note: Need to maintain namespace declaration in order
            for (Map.Entry<String, String> e : _prefixMappingRequests.entrySet()) {
                // Mappings requested since the last start tag are declared here because StAX only
                // accepts namespace declarations right after writeStartElement.
                if (alreadyMapped(e.getKey(), e.getValue())) {
                    continue;
                }

                // The empty prefix is the default namespace; it is bound with setDefaultNamespace
                // but not recorded in _activePrefixMapping, so alreadyMapped never matches a
                // non-null default URI and a repeated default declaration is written again.
                if (EMPTY_STRING.equals(e.getKey())) {
                    _xmlWriter.setDefaultNamespace(e.getValue());
                } else {
                    _xmlWriter.setPrefix(e.getKey(), e.getValue());
                    _activePrefixMapping.put(e.getKey(), e.getValue());
                }

                _xmlWriter.writeNamespace(e.getKey(), e.getValue());
            }

            // Clearing ties the requests to this start tag only, so child elements do not declare
            // them again.
            _prefixMappingRequests.clear();

            // Output the attributes
            if (attrs != null) {
                writeAttributes(attrs);
            }
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.StartElementFailed"), this, e);
        }
    }

    /**
     * True when the prefix is already bound to the same URI, and for a null URI only when the
     * prefix has no binding; with "a" bound to "urn:x", a request for "a" to "urn:x" is skipped
     * while "a" to "urn:y" is written and replaces the binding.
     */
    private boolean alreadyMapped(String prefix, String uri) {
        String activeUri = _activePrefixMapping.get(prefix);

        if (uri == null) {
            if (activeUri == null) {
                return true;
            }
            return false;
        }

        return uri.equals(activeUri);
    }

    private void writeAttributes(Attributes attrs) throws XMLStreamException {
        for (int i = 0; i < attrs.getLength(); i++) {
            String localName = attrs.getLocalName(i);

            // Attributes whose local name begins with "__osdt" are left out of the output.
            if (localName.startsWith(OSDT_ATTRIBUTE_PREFIX)) {
                // Skip internal attributes
                continue;
            }

            String uri = attrs.getURI(i);
            String qName = attrs.getQName(i);
            String value = attrs.getValue(i);

            // An attribute without a namespace is written by local name, or by qName when the
            // local name is empty; a namespaced one passes the prefix from its qName when it has
            // one, otherwise only the URI and local name.
            if (uri == null || uri.length() == 0) {
                if (localName != null && localName.length() != 0) {
                    _xmlWriter.writeAttribute(localName, value);
                } else {
                    _xmlWriter.writeAttribute(qName, value);
                }
            } else {
                int pos = qName.indexOf(NS_PREFIX_SEP);

                if (pos == -1) {
                    _xmlWriter.writeAttribute(uri, localName, value);
                } else {
                    _xmlWriter.writeAttribute(qName.substring(0, pos), uri, localName, value);
                }
            }
        }
    }

    private String getPrefix(String qName) {
        int pos = qName.indexOf(NS_PREFIX_SEP);

        return pos == -1 ? EMPTY_STRING : qName.substring(0, pos);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            // The StAX writer keeps track of the open tags, so the SAX name arguments are not
            // needed to close the innermost element.
            _xmlWriter.writeEndElement();
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.EndElementFailed"), this, e);
        }

        // Popping only after the write means a failed close still reports a path that includes
        // this element.
        _hierachy.pop();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // The request waits for the next startElement; a second request for the same prefix before
        // then replaces the URI and keeps the first one's place in the map.
        _prefixMappingRequests.put(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        // Only the active binding is removed; a request for this prefix that has not been written
        // yet stays buffered.
        _activePrefixMapping.remove(prefix);
    }

    @Override
    public void setErrorHandler(SaxWriterErrorHandler handler) {
        _errorHandler = handler;
    }

    /**
     * @return error handler
     */
    public SaxWriterErrorHandler getErrorHandler() {
        return _errorHandler;
    }

    @Override
    public String reportStatus() {
        // Joins the open elements from root to current, e.g. a stack of order then line gives
        // "/order/line"; with no element open the result is empty.
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < _hierachy.size(); i++) {
            sb.append("/");
            sb.append(_hierachy.get(i));
        }

        return sb.toString();
    }
}
