/*
 * Splits a SAX event stream so that each element at the given slash-separated path, such as
 * "/root/items/item", becomes a document of its own, still wrapped in its ancestors. Start events
 * outside any stream are saved until the first streamed element starts. When a later streamed
 * element starts, the saved ancestors are ended, the document is ended and restarted, and the
 * ancestors are started again. The shared status counts each closed streamed element and is marked
 * done at the real end of input.
 */
package org.talend.transform.runtime.lib;

import java.io.IOException;
import java.util.Stack;

import org.talend.transform.io.SingleSourceXMLReader;
import org.talend.transform.io.SourceXMLReader;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

public class StreamingXMLReader extends XMLFilterImpl implements SourceXMLReader {
	
	/**
	 * BEFORE lasts until the first streamed element starts, STARTED lasts from a streamed start to
	 * its end, and ENDED follows the end of a streamed element.
	 */
	private static enum ReadState {BEFORE, STARTED, ENDED}
	private final String _streamElemPath;
	private final Stack<String> _startedElements = new Stack<String>();
	/**
	 * Holds only the ancestors still open when the first streamed element starts, because each end
	 * seen in BEFORE pops its own start.
	 */
	private final Stack<StartEvent> _ancestorEvents = new Stack<StartEvent>();
	private final StreamingStatus _streamingStatus;
	private ReadState _readState;
	
	public StreamingXMLReader(String streamElemPath, SingleSourceXMLReader parent, StreamingStatus streamingStatus) {
		super(parent);
		_streamElemPath = streamElemPath;
		_streamingStatus = streamingStatus;
	}

	@Override
	public void startDocument() throws SAXException {
		_readState = ReadState.BEFORE;
		_ancestorEvents.clear();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// The element is pushed before the check so that the path includes it.
		_startedElements.push(getLocalName(localName, qName));
		if (isStreamingElement()) {
			// This is a new stream
			if (_readState == ReadState.ENDED) {
				// We need to re-play the ancestor elements and attributes
				replayAncestorEvents();
			}
			
			//	Even if it is straight forward or the first stream,
			// we set the reading state anyway
			_readState = ReadState.STARTED;
		}
		else {
			// The attributes are copied because a SAX Attributes object is valid only during the
			// callback, and the ancestors are replayed later.
			if (_readState == ReadState.BEFORE) {
				// We are not yet in a stream, save the start event as ancestors
				_ancestorEvents.push(new StartEvent(uri, localName, qName, new AttributesImpl(atts)));
			}
		}
		
		super.startElement(uri, localName, qName, atts);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if (_readState == ReadState.BEFORE) {
			// We are not yet in a stream, remove it from the saved ancestors
			_ancestorEvents.pop();
		}
		else if (_readState == ReadState.STARTED) {
			// We are in a stream
			if (isStreamingElement()) {
				// This is the end of the streaming element
				_readState = ReadState.ENDED;
				// The count rises after each streamed element closes, so it equals the number of
				// finished blocks.
				_streamingStatus.incrementStreamCount();
			}
		}

		super.endElement(uri, localName, qName);
		// The path is popped after forwarding so that the check above still sees the closing
		// element.
		_startedElements.pop();
	}

	@Override
	public void endDocument() throws SAXException {
		// Done is set before forwarding, so handlers reading the shared status in endDocument see
		// the last chunk.
		_streamingStatus.setDone(true);
		super.endDocument();
	}

	@Override
	public void parse() throws IOException, SAXException {
		parse(new InputSource("dummy"));
	}


	private boolean isStreamingElement() {

		return _streamElemPath.equals(getCurrentElementPath());
	}
	
	private void replayAncestorEvents() throws SAXException {

		// The ancestors are closed from the innermost outward, calling the parent's handlers
		// directly so that this class's path tracking is untouched.
		for (int i = _ancestorEvents.size() - 1; i >= 0; --i) {
			_ancestorEvents.get(i).fireEndElement();
		}
		
		// These calls go to the superclass, so the read state is not reset and done is not set.
		super.endDocument();
		super.startDocument();
		
		for (int i = 0; i < _ancestorEvents.size(); ++i) {
			_ancestorEvents.get(i).fireStartElement();
		}
	}
	
	private String getCurrentElementPath() {

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < _startedElements.size(); ++i) {
			sb.append("/");
			sb.append(_startedElements.get(i));
		}
		
		return sb.toString();
	}

	// Stores start element event
	private class StartEvent {		
		final String _uri;
		final String _localName;
		final String _qName;
		final Attributes _atts;
		
		StartEvent(String uri, String localName, String qName, Attributes atts) {
			_uri = uri;
			_localName = localName;
			_qName = qName;
			_atts = atts;
		}
		
		void fireEndElement() {
			try {
				StreamingXMLReader.super.endElement(_uri, _localName, _qName);
			} catch (SAXException e) {
				throw new RuntimeException(e);
			}
		}
		
		void fireStartElement() {
			try {
				StreamingXMLReader.super.startElement(_uri, _localName, _qName, _atts);
			} catch (SAXException e) {
				throw new RuntimeException(e);
			}
		}
		
		@Override
		public String toString() {
			return getLocalName(_localName, _qName);
		}
	}

	/**
	 * Uses the local name when the parser supplies a non-empty one, and otherwise the qualified
	 * name.
	 */
	static String getLocalName(String localName, String QName) {
		
		return (localName != null && !localName.isEmpty()) ? localName : QName;
	}
	
}
