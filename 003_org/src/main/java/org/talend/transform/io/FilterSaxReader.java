/*
 * Wraps a SaxReader in an XMLFilterImpl chain: the target is both the filter's parent and the
 * source of its events, and parse points the target's content handler at this filter before
 * delegating. Reader settings (record element, document and root handling, namespace) are stored
 * on the target, not here, so the getters report the target's values. The setters that return a
 * reader return this filter, so chained calls keep addressing it.
 */
package org.talend.transform.io;

import java.io.IOException;

import javax.xml.transform.Source;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * A reader that reads through another {@link SaxReader}: the target's events pass through this
 * filter, whose subclasses may change them, on to the filter's own content handler.
 */
public class FilterSaxReader extends XMLFilterImpl implements SaxReader {

    private final SaxReader _target;

    /**
     * Passing the target to super makes it the XMLFilterImpl parent, so features and properties
     * set on the filter are forwarded to it.
     */
    public FilterSaxReader(SaxReader target) {
        super(target);
        _target = target;
    }

    public SaxReader getTargetSaxReader() {
        return _target;
    }

    @Override
    public void parse(Source source) throws IOException, SAXException {
        // This is done on every parse because XMLFilterImpl hooks itself to its parent only in its
        // own parse methods. Without it, the target would send events straight to its previous
        // handler, bypassing this filter and any changes made by subclasses.
        _target.setContentHandler(this);
        _target.parse(source);
    }

    @Override
    public SaxReader setRecordElementPathToRoot(String recordElement) {
        _target.setRecordElementPathToRoot(recordElement);
        return this;
    }

    @Override
    public String getRecordElementName() {
        return _target.getRecordElementName();
    }

    @Override
    public boolean isNoDocumentHandling() {
        return _target.isNoDocumentHandling();
    }

    @Override
    public void setNoDocumentHandling(boolean noDocumentHandling) {
        _target.setNoDocumentHandling(noDocumentHandling);
    }

    @Override
    public boolean isNoRootElementEvents() {
        return _target.isNoRootElementEvents();
    }

    @Override
    public void setNoRootElementEvents(boolean noRootElementEvents) {
        _target.setNoRootElementEvents(noRootElementEvents);
    }

    @Override
    public SaxReader setXmlNamespace(String xmlNamespace) {
        _target.setXmlNamespace(xmlNamespace);
        return this;
    }

    @Override
    public String getXmlNamespace() {
        return _target.getXmlNamespace();
    }

    @Override
    public SaxReader setXmlNamespacePrefix(String xmlNamespacePrefix) {
        _target.setXmlNamespacePrefix(xmlNamespacePrefix);
        return this;
    }

    @Override
    public String getXmlNamespacePrefix() {
        return _target.getXmlNamespacePrefix();
    }

    @Override
    public void startElement(String localName) throws SAXException {
        // These SaxReader calls go straight to the target and do not pass through this filter's
        // SAX event methods.
        _target.startElement(localName);
    }

    @Override
    public void endElement(String localName) throws SAXException {
        _target.endElement(localName);
    }

    @Override
    public void characters(String localName, String value) throws SAXException {
        _target.characters(localName, value);
    }
}
