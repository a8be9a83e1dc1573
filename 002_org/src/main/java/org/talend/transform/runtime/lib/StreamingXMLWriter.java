package org.talend.transform.runtime.lib;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class StreamingXMLWriter extends WrapperContentHandler {

	private final StreamingStatus _streamingStatus;
	/** The open elements of the output of the current chunk; null without an output stream path. */
	private StreamingContext _streamingContext;
	/** Open elements inside the streamed element being written, 0 outside of one. */
	private int _streamDepth;
	/** The streamed element's ancestors open in this chunk's output, and those open in the joined output. */
	private int _chunkAncestors;
	private int _openAncestors;
	private boolean _firstChunk;
	/** Whether this chunk's output has had a streamed element. */
	private boolean _afterStream;
	
	public StreamingXMLWriter(ContentHandler wrappedWriter, StreamingStatus streamingStatus) {
		
		setContentHandler(wrappedWriter);
		_streamingStatus = streamingStatus;
	}
	
	/**
	 * A writer that joins the outputs of the chunks into one document: the ancestors of the
	 * elements at the given output path once, each chunk's streamed elements in order, the other
	 * elements before the first streamed element of the first chunk and after the last one of the
	 * last chunk. Without a path, every chunk's output is forwarded.
	 */
	public StreamingXMLWriter(ContentHandler wrappedWriter, String streamElemPath, StreamingStatus streamingStatus) {
		this(wrappedWriter, streamingStatus);
		if (streamElemPath != null && !streamElemPath.isEmpty()) {
			_streamingContext = new StreamingContext(streamElemPath);
		}
	}

	@Override
	public void startDocument() throws SAXException {

		_afterStream = false;
		_chunkAncestors = 0;
		// startDocument is forwarded only while at most one stream element has completed.
		_firstChunk = _streamingStatus.getStreamCount() <= 1;
		if (_firstChunk) {
			super.startDocument();
		}
	}

	@Override
	public void endDocument() throws SAXException {

		// Forwarded only once the reader has reached the real end of the document, so chunk
		// restarts do not close the output.
		if (_streamingStatus.isDone()) {
			super.endDocument();
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (_streamingContext == null) {
			super.startElement(uri, localName, qName, atts);
			return;
		}
		_streamingContext.startElement(uri, localName, qName);
		if (_streamDepth > 0 || _streamingContext.isStreamingElement()) {
			_streamDepth++;
			super.startElement(uri, localName, qName, atts);
		} else if (_streamingContext.isStreamingAncestor()) {
			// An ancestor is started once, by the first chunk that has it.
			if (++_chunkAncestors > _openAncestors) {
				_openAncestors = _chunkAncestors;
				super.startElement(uri, localName, qName, atts);
			}
		} else if (isOutsideStreamWritten()) {
			super.startElement(uri, localName, qName, atts);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (_streamingContext == null) {
			super.endElement(uri, localName, qName);
			return;
		}
		if (_streamDepth > 0) {
			super.endElement(uri, localName, qName);
			if (--_streamDepth == 0) {
				_afterStream = true;
			}
		} else if (_streamingContext.isStreamingAncestor()) {
			// An ancestor is ended once, by the last chunk.
			_chunkAncestors--;
			if (_streamingStatus.isDone()) {
				_openAncestors--;
				super.endElement(uri, localName, qName);
			}
		} else if (isOutsideStreamWritten()) {
			super.endElement(uri, localName, qName);
		}
		_streamingContext.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (_streamingContext == null || _streamDepth > 0 || isOutsideStreamWritten()) {
			super.characters(ch, start, length);
		}
	}

	/**
	 * The output outside the streamed elements and their ancestors is written before the first
	 * streamed element of the first chunk and after the streamed elements of the last chunk.
	 */
	private boolean isOutsideStreamWritten() {
		return _afterStream ? _streamingStatus.isDone() : _firstChunk;
	}

}
