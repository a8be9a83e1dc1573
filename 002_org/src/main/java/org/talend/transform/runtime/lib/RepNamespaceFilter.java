/*
 * SAX handler that forwards events to a wrapped handler while removing namespaces whose URI begins
 * with the representation prefix. Prefix mappings for such URIs are withheld and their prefixes
 * remembered. Element names in those namespaces reach the writer with an empty URI, and qualified
 * names using a withheld prefix are reduced to the local name. Other events, and attributes, pass
 * through unchanged.
 */
package org.talend.transform.runtime.lib;

import java.util.ArrayList;
import java.util.List;

import org.talend.transform.avro.MiscUtils;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class RepNamespaceFilter implements ContentHandler {

    private static final String REPRESENTATION_NS_PREFIX = "urn:valtano:rep:";
    private final ContentHandler _writer;
    /**
     * Prefixes whose mappings were withheld; a prefix bound twice appears twice and each matching
     * end removes one entry.
     */
    private final List<String> _repPrefixes = new ArrayList<>();

    public RepNamespaceFilter(ContentHandler writer) {
        _writer = writer;
    }

    @Override
    public void startDocument() throws SAXException {
        _writer.startDocument();
    }
    
    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // Null, empty and ordinary URIs are forwarded; only URIs starting with the representation
        // prefix are withheld.
        if (uri == null || uri.isEmpty() || !uri.startsWith(REPRESENTATION_NS_PREFIX))
            _writer.startPrefixMapping(prefix, uri);
        else
            _repPrefixes.add(prefix);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        // Ends of withheld mappings are swallowed as well, so the writer sees start and end
        // mappings in matching pairs.
        if (!_repPrefixes.contains(prefix))
            _writer.endPrefixMapping(prefix);
        else
            _repPrefixes.remove(prefix);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // Attributes are forwarded untouched, so only element names lose the representation
        // namespace.
        _writer.startElement(cleanUri(uri), localName, cleanQname(qName, localName), atts);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        _writer.endElement(cleanUri(uri), localName, cleanQname(qName, localName));
    }

    private String cleanUri(String uri) {
        // Expects a non-null URI; one in the representation namespace becomes the empty namespace.
        return uri.startsWith(REPRESENTATION_NS_PREFIX) ? "" : uri;
    }

    private String cleanQname(String qName, String localName) {
        // If the prefix of qName is one whose mapping was withheld, the bare local name is used so
        // the writer never sees that undeclared prefix.
        return _repPrefixes.contains(MiscUtils.getPrefix(qName)) ? localName : qName;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        _writer.characters(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        _writer.endDocument();
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        _writer.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        _writer.processingInstruction(target, data);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        _writer.setDocumentLocator(locator);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        _writer.skippedEntity(name);
    }
    

}
