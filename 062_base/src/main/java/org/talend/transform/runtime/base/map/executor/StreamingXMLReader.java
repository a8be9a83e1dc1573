package org.talend.transform.runtime.base.map.executor;

import org.talend.transform.runtime.lib.StreamingContext;
import org.talend.transform.runtime.lib.StreamingStatus;

import java.io.IOException;
import java.util.Stack;

import org.talend.transform.io.SingleSourceXMLReader;
import org.talend.transform.io.SourceXMLReader;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Class reading from Sax Events source anything before a specific element (ancestors) then blocks events until encounter our element (streamed blocks).
 * This is done for each time the element appears in source XML (XML splitting case). Provide a low-memory reading results for large XML document.
 */
public class StreamingXMLReader extends XMLFilterImpl implements SourceXMLReader {
	/**
	 * BEFORE lasts until the first streamed element, STARTED is inside one, and ENDED follows its
	 * close.
	 */
	private enum ReadState {
		BEFORE, STARTED, ENDED
	}

	private final StreamingContext _streamingContext;
	private final StreamingStatus _streamingStatus;
	/**
	 * Start events of the elements still open when the first streamed element begins, with the
	 * root at index 0.
	 */
	private final Stack<StreamingXMLSaxEvent> _ancestorEvents = new Stack<>();
	private ReadState _readState;

	/**
	 * Create a StreamingXML reader for a specific context and parent reader.
	 *
	 * @param contextPath path from root element of our streamed element
	 * @param parent previous reader in Sax events flow
	 */
	public StreamingXMLReader(String contextPath, SingleSourceXMLReader parent, StreamingStatus streamingStatus) {
		super(parent);
		_streamingContext = new StreamingContext(contextPath);
		_streamingStatus = streamingStatus;
	}

	@Override
	public void startDocument() throws SAXException {
		// Reset for each parsed document.
		_readState = ReadState.BEFORE;
		_ancestorEvents.clear();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		_streamingContext.startElement(uri, localName, qName);

		if (_streamingContext.isStreamingElement()) {
			// A new block opens only after a streamed element has closed and the status reports
			// the block full. Otherwise consecutive elements share one document.
			if (_readState == ReadState.ENDED && _streamingStatus.isBlockFull()) {
				replayAncestorEvents();
			}
			_readState = ReadState.STARTED;
		}
		else if (_readState == ReadState.BEFORE) {
			// Before the first streamed element, every start is pushed. Closed ones are popped in
			// endElement, so only open ancestors remain.
			_ancestorEvents.push(new StreamingXMLSaxEvent(uri, localName, qName, atts));
		}

		super.startElement(uri, localName, qName, atts);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (_readState == ReadState.BEFORE) {
			_ancestorEvents.pop();
		}
		else if (_readState == ReadState.STARTED && _streamingContext.isStreamingElement()) {
			_readState = ReadState.ENDED;
			_streamingStatus.incrementStreamCount();
		}

		super.endElement(uri, localName, qName);
		// The context is updated after forwarding, so the isStreamingElement check above still
		// refers to the element being closed.
		_streamingContext.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		// Marks the stream done before downstream handlers see the end of the document.
		_streamingStatus.setDone(true);
		super.endDocument();
	}

	private void replayAncestorEvents() throws SAXException {
		// Closes the ancestors innermost first, ends and restarts the document, then reopens them
		// outermost first. With ancestors root and items this gives: end items, end root,
		// endDocument, startDocument, start root, start items.
		for (int i = _ancestorEvents.size() - 1; i >= 0; i--) {
			StreamingXMLSaxEvent event = _ancestorEvents.get(i);
			super.endElement(event.getUri(), event.getLocalName(), event.getQName());
		}

		super.endDocument();
		super.startDocument();

		for (int i = 0; i < _ancestorEvents.size(); i++) {
			StreamingXMLSaxEvent event = _ancestorEvents.get(i);
			super.startElement(event.getUri(), event.getLocalName(), event.getQName(), event.getAtts());
		}
	}

	/**
	 * Read the complete source then closes it.
	 * @see org.xml.sax.helpers.XMLFilterImpl#parse
	 */
	@Override
	public void parse() throws IOException, SAXException {
		parse(new InputSource("dummy")); // Dummy isn't used since we provide filtered events after a possible ancestor replay
	}
}
