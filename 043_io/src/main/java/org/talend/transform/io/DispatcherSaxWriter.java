/*
 * Forwards every ContentHandler callback to each registered handler in the order they were added,
 * so one SAX stream can feed several sinks. Handlers should be added before events start, because
 * one added mid-stream misses the events already sent. If a handler throws, the loop stops and the
 * handlers after it miss that event. The runtime flag is kept here and also pushed to each handler
 * that implements DsqlSaxIO.
 */
package org.talend.transform.io;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Sends each SAX event to several writers, in the order they were added (e.g. the caller's result
 * and the file of the output configuration).
 */
public class DispatcherSaxWriter implements ContentHandler, DsqlSaxIO {

	/**
	 * The order of this list is the order in which each event reaches the handlers. Duplicates are
	 * not filtered, so a handler added twice receives every event twice.
	 */
	private final List<ContentHandler> _handlers = new ArrayList<>();
	private boolean _usedWithDsqlRuntime;

	/**
	 * Returns this, so that calls can be chained.
	 */
	public DispatcherSaxWriter addHandler(ContentHandler handler) {
		_handlers.add(handler);
		return this;
	}

	@Override
	public void setUsedWithDsqlRuntime(boolean used) {
		_usedWithDsqlRuntime = used;
		// The flag reaches only handlers present at the time of this call; a handler added later
		// keeps its own value.
		for (ContentHandler handler : _handlers) {
			if (handler instanceof DsqlSaxIO) {
				((DsqlSaxIO) handler).setUsedWithDsqlRuntime(used);
			}
		}
	}

	@Override
	public boolean isUsedWithDsqlRuntime() {
		// Returns the value last set on this dispatcher, false until set, and not the values held
		// by the handlers.
		return _usedWithDsqlRuntime;
	}

	@Override
	public void setDocumentLocator(Locator locator) {
		for (ContentHandler handler : _handlers) {
			handler.setDocumentLocator(locator);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		for (ContentHandler handler : _handlers) {
			handler.startDocument();
		}
	}

	@Override
	public void endDocument() throws SAXException {
		for (ContentHandler handler : _handlers) {
			handler.endDocument();
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		for (ContentHandler handler : _handlers) {
			handler.startPrefixMapping(prefix, uri);
		}
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		for (ContentHandler handler : _handlers) {
			handler.endPrefixMapping(prefix);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Every handler receives the same Attributes object.
		for (ContentHandler handler : _handlers) {
			handler.startElement(uri, localName, qName, atts);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		for (ContentHandler handler : _handlers) {
			handler.endElement(uri, localName, qName);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Every handler receives the same array and range, so if one handler changes the array,
		// later handlers see the change.
		for (ContentHandler handler : _handlers) {
			handler.characters(ch, start, length);
		}
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		for (ContentHandler handler : _handlers) {
			handler.ignorableWhitespace(ch, start, length);
		}
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
		for (ContentHandler handler : _handlers) {
			handler.processingInstruction(target, data);
		}
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
		for (ContentHandler handler : _handlers) {
			handler.skippedEntity(name);
		}
	}
}
