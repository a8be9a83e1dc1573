/*
 * Serializes SAX events as XML through a StAX XMLStreamWriter aimed at a byte stream, a character
 * Writer or a JAXP Result. Namespace mappings from startPrefixMapping are buffered and declared on
 * the next startElement, skipping prefixes already bound to the same URI. A stack of open element
 * names feeds reportStatus, so a failure can report where in the document it happened. Events must
 * arrive in SAX order: startDocument, balanced start and end element calls, then endDocument,
 * which flushes the output.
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

public class XmlSaxWriter extends DefaultHandler implements SaxWriter, SaxWriterContextStatus {

    /** Used to create an XML Stream Writer  */
    private static final XMLOutputFactory XML_OUTPUT_FACTORY = XMLOutputFactory.newInstance();

    /**
     * Version written into the XML declaration by startDocument.
     */
    private static final String XML_VERSION = "1.0";
    private static final String NS_PREFIX_SEP = ":";
    private static final String EMPTY_STRING = "";

    /* Attribute which are internal only (have osdt prefix) need to be filtered out. */
    private static final String OSDT_ATTRIBUTE_PREFIX = "__osdt";

    private final XMLStreamWriter _xmlWriter;
    private final XmlConfiguration _repConfig;

    /* Holds temporarily namespace mappings which will be written out at the next element start. For each element, these
    mappings are set in the XMLStreamWriter at the start of writing the element. */
    private final Map<String, String> _prefixMappingRequests = new LinkedHashMap<String, String>();

    /* Holds all active namespace mappings which have been already set in the XMLStreamWriter */
    private final Map<String, String> _activePrefixMapping = new LinkedHashMap<String, String>();

    /* Holds the current element hierarchy, used for error reporting */
    private Stack<String> _hierachy = new Stack<String>();

    /* Error handler set by the caller */
    private SaxWriterErrorHandler _errorHandler;

    /**
     * The configured encoding is given to the stream writer so the bytes match the encoding named
     * in the declaration.
     */
    public XmlSaxWriter(OutputStream outputStream, XmlConfiguration repConfig) {
        this._repConfig = repConfig;
        try {
            this._xmlWriter = XML_OUTPUT_FACTORY.createXMLStreamWriter(outputStream, repConfig.getEncoding());
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.XMLWriterCreationFailed"), this, e);
        }
    }

    /**
     * No encoding is passed here, because the Writer already produces characters; startDocument
     * still writes the configured encoding into the declaration.
     */
    public XmlSaxWriter(Writer writer, XmlConfiguration repConfig) {
        this._repConfig = repConfig;
        try {
            this._xmlWriter = XML_OUTPUT_FACTORY.createXMLStreamWriter(writer);
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.XMLWriterCreationFailed"), this, e);
        }
    }

    public XmlSaxWriter(Result result, XmlConfiguration repConfig) {
        this._repConfig = repConfig;
        try {
            this._xmlWriter = XML_OUTPUT_FACTORY.createXMLStreamWriter(result);
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.XMLWriterCreationFailed"), this, e);
        }
    }

    @Override
    public void startDocument() throws SAXException {
        try {
            // When the flag is true, nothing is written and the output has no XML declaration.
            if (_repConfig.getOmitXMLDeclaration()) {
                return;
            }
            this._xmlWriter.writeStartDocument(_repConfig.getEncoding(), XML_VERSION);
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.StartDocumentFailed"), this, e);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        try {
            // writeEndDocument closes any start tags left open, and flush pushes buffered output
            // to the target without closing it.
            _xmlWriter.writeEndDocument();
            _xmlWriter.flush();
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.EndDocumentFailed"), this, e);
        }
    }

    @Override
    public void characters(char[] chars, int start, int len) throws SAXException {
        try {
            _xmlWriter.writeCharacters(chars, start, len);
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.WriteCharactersFailed"), this, e);
        }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        // Ignorable whitespace is written as ordinary text, so it survives in the output.
        characters(ch, start, length);
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        // The name is pushed before writing, so a failure in this method reports a path that
        // includes the failing element.
        _hierachy.push(localName);

        try {
            // this would set the prefix to the default namespace in case of not yet mapped namespace URI
            _xmlWriter.writeStartElement(getPrefix(qName), localName, namespaceURI);

            // Namespace declarations may only follow the start tag, so the buffered requests are
            // written here, right after writeStartElement and before the attributes.
            for (Map.Entry<String, String> e : _prefixMappingRequests.entrySet()) {
                // Skipping a prefix already bound to the same URI keeps nested elements from
                // repeating the same xmlns declaration.
                if (alreadyMapped(e.getKey(), e.getValue())) {
                    continue;
                }
                // The default namespace is never recorded in _activePrefixMapping, so each request
                // for it is declared again.
                if (EMPTY_STRING.equals(e.getKey())) {
                    _xmlWriter.setDefaultNamespace(e.getValue());
                } else {
                    _xmlWriter.setPrefix(e.getKey(), e.getValue());
                    _activePrefixMapping.put(e.getKey(), e.getValue());
                }
                // setPrefix and setDefaultNamespace only affect the writer's prefix lookup; this
                // call writes the xmlns attribute itself.
                _xmlWriter.writeNamespace(e.getKey(), e.getValue());
            }
            // Cleared so that these requests apply only to the element just opened.
            _prefixMappingRequests.clear();
            if (attrs != null) {
                writeAttributes(attrs);
            }

        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.StartElementFailed"), this, e);
        }

    }

    /**
     * With active {"a" -> "u1"}, the request ("a", "u1") returns true and is skipped, while ("a",
     * "u2") returns false and is declared again. A null URI counts as mapped only when the prefix
     * has no active binding.
     */
    private boolean alreadyMapped(String prefix, String uri) {
        final String activeUri = _activePrefixMapping.get(prefix);
        if (uri == null) {
            if (activeUri == null) {
                return true;
            }
            return false;
        }
        return (uri.equals(activeUri));
    }

    private void writeAttributes(Attributes attrs) throws XMLStreamException {
        for (int i = 0; i < attrs.getLength(); i++) {
            String localName = attrs.getLocalName(i);
            // Internal attributes whose local name starts with "__osdt" are dropped from the
            // output.
            if (localName.startsWith(OSDT_ATTRIBUTE_PREFIX)) {
                continue;
            }
            String uri = attrs.getURI(i);
            String qName = attrs.getQName(i);
            String value = attrs.getValue(i);
            // An attribute without a namespace is written by its local name, or by its qName when
            // the parser supplied no local name.
            if (uri == null || uri.length() == 0) {
                if (localName == null || localName.length() == 0) {
                    _xmlWriter.writeAttribute(qName, value);
                } else {
                    _xmlWriter.writeAttribute(localName, value);
                }
            } else {
                // For "xsi:type", the prefix "xsi" is written with the URI and the local name
                // "type". Without a colon, the stream writer picks the prefix from its own mapping
                // for the URI.
                int pos = qName.indexOf(NS_PREFIX_SEP);
                if (pos == -1) {
                    _xmlWriter.writeAttribute(uri, localName, value);
                } else {
                    _xmlWriter.writeAttribute(qName.substring(0, pos), uri, localName, value);
                }
            }
        }
    }

    /**
     * "ns:item" yields "ns", and "item" yields "", which is the default namespace.
     */
    private String getPrefix(String qName) {
        final int pos = qName.indexOf(NS_PREFIX_SEP);
        return pos == -1 ? EMPTY_STRING : qName.substring(0, pos);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        try {
            // The stream writer tracks which element is open, so the event's names are not needed.
            _xmlWriter.writeEndElement();
        } catch (XMLStreamException e) {
            throw new SaxWriterException(Messages.getMessage("XmlSaxWriter.EndElementFailed"), this, e);
        }
        // The name is popped only after a successful write, so a failed end tag still shows in the
        // reported path.
        _hierachy.pop();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // Only buffered, because SAX sends prefix mappings before the startElement they belong to.
        // A second request for the same prefix before that element replaces the URI, keeping its
        // original position.
        _prefixMappingRequests.put(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        // Only the active binding is removed, so a later request for this prefix is declared again
        // rather than skipped.
        _activePrefixMapping.remove(prefix);
    }

    @Override
    public void setErrorHandler(SaxWriterErrorHandler handler) {
        this._errorHandler = handler;
    }
    @Override
    public SaxWriterErrorHandler getErrorHandler() {
        return _errorHandler;
    }

    /**
     * An open path of order then item gives "/order/item"; with no element open the result is
     * empty.
     */
    @Override
    public String reportStatus() {
        final StringBuilder sb = new StringBuilder();
        // Indexing from 0 walks the stack bottom up, so the root comes first.
        for (int i = 0; i < _hierachy.size(); i++) {
            sb.append("/");
            sb.append(_hierachy.get(i));
        }
        return sb.toString();
    }
}
