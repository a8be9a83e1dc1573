/*
 * Buffers a SAX event stream into a Saxon tree, then runs an XQuery over that tree and sends the
 * results as SAX events to a target handler. startDocument installs a fresh tree builder as the
 * wrapped handler so the inherited callbacks reach it. endDocument finishes the tree, sets its
 * root as the query source and evaluates the query into the writer.
 */
package org.talend.transform.runtime.lib.xquery.saxon;

import net.sf.saxon.event.Builder;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.ReceivingContentHandler;
import net.sf.saxon.s9api.SAXDestination;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.tree.tiny.TinyBuilderCondensed;

import org.talend.transform.runtime.lib.WrapperContentHandler;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class StreamingHandler extends WrapperContentHandler {
	private final PipelineConfiguration _pipe;
	private final XQueryEvaluator _qe;
	private final ContentHandler _writer;
	private Builder _builder;
	
	public StreamingHandler(PipelineConfiguration pipe, XQueryEvaluator qe, ContentHandler writer) {
		_pipe = pipe;
		_qe = qe;
		_writer = writer;
	}
	
	@Override
	public void startDocument() throws SAXException {
		// The tree is built only once startDocument is seen, and each document gets a new builder.
		_builder = new TinyBuilderCondensed(_pipe);
		ReceivingContentHandler builderHandler = new ReceivingContentHandler();
		builderHandler.setPipelineConfiguration(new PipelineConfiguration(_pipe));
		builderHandler.setReceiver(_builder);
		setContentHandler(builderHandler);
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		try {
			// The end event must reach the builder before its root is read, so super.endDocument
			// has to come first.
			super.endDocument();
			_qe.setSource(_builder.getCurrentRoot());
			_qe.run(new SAXDestination(_writer));
		} catch (SaxonApiException e) {
			// Query failures are rethrown as SAXException so that they surface through the
			// reader's parse call.
			throw new SAXException(e);
		}
	}
}
