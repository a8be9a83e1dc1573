package org.talend.transform.runtime.lib;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class StreamingXMLWriter extends WrapperContentHandler {

	private final StreamingStatus _streamingStatus;
	
	public StreamingXMLWriter(ContentHandler wrappedWriter, StreamingStatus streamingStatus) {
		
		setContentHandler(wrappedWriter);
		_streamingStatus = streamingStatus;
	}
	
	/**
	 * A writer of the documents of the elements streamed at the given output path.
	 */
	public StreamingXMLWriter(ContentHandler wrappedWriter, String streamElemPath, StreamingStatus streamingStatus) {
		this(wrappedWriter, streamingStatus);
	}

	@Override
	public void startDocument() throws SAXException {

		// startDocument is forwarded only while at most one stream element has completed.
		if (_streamingStatus.getStreamCount() <= 1) {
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

}
