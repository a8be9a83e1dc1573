/*
 * Forwards each SAX ContentHandler event unchanged to a delegate set through setContentHandler. A
 * subclass overrides only the events it alters and calls super to keep the rest flowing. The
 * delegate must be set before startDocument, because every forwarding method except
 * setDocumentLocator dereferences it with no null check.
 */
package org.talend.transform.runtime.lib;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Passes every SAX event on to the wrapped content handler; subclasses change the events they
 * override.
 */
public class WrapperContentHandler implements ContentHandler {

	/**
	 * Null until it is set, and it may be replaced between documents.
	 */
	private ContentHandler _contentHandler;

	/**
	 * A handler set after setDocumentLocator has run never receives the locator unless the
	 * subclass passes it on itself.
	 */
	public void setContentHandler(ContentHandler contentHandler) {
		_contentHandler = contentHandler;
	}

	public ContentHandler getContentHandler() {
		return _contentHandler;
	}

	/**
	 * The locator comes before startDocument, where a subclass may set the wrapped handler: it is
	 * passed on only to a handler already set.
	 */
	@Override
	public void setDocumentLocator(Locator locator) {
		if (_contentHandler != null) {
			_contentHandler.setDocumentLocator(locator);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		_contentHandler.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		_contentHandler.endDocument();
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		_contentHandler.startPrefixMapping(prefix, uri);
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		_contentHandler.endPrefixMapping(prefix);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		_contentHandler.startElement(uri, localName, qName, atts);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		_contentHandler.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The same buffer is passed on, not copied. Under the SAX contract its contents are valid
		// only during the call.
		_contentHandler.characters(ch, start, length);
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		_contentHandler.ignorableWhitespace(ch, start, length);
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		_contentHandler.processingInstruction(target, data);
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
		_contentHandler.skippedEntity(name);
	}
}
