/*
 * Forwards the SAX events of the map's input to a writer that the runner hands out, with one
 * writer for each document. startDocument takes a new writer and passes it the saved locator, and
 * each later event goes to that writer. endDocument closes the writer and only then asks the
 * runner to run the script, so the script always runs on a complete document. Events must arrive
 * between startDocument and endDocument, the only span in which a writer is held.
 */
package org.talend.transform.runtime.dsql;

import org.talend.transform.io.SaxWriter;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * The content handler of the input of a DSQL map: each document read goes to a new writer of the
 * runner, and at its end the runner runs the script on it.
 */
public class DSQLMapScriptHandler implements ContentHandler {
	private final DSQLScriptRunner _runner;
	private SaxWriter _writer;
	/**
	 * Kept from setDocumentLocator, which SAX calls before startDocument, so that each new writer
	 * can report positions in the input.
	 */
	private Locator _locator;

	public DSQLMapScriptHandler(DSQLScriptRunner runner) {
		_runner = runner;
	}

	@Override
	public void setDocumentLocator(Locator locator) {
		_locator = locator;
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh writer for each document, so that each run of the script gets only that
		// document.
		_writer = _runner.getSaxWriter();
		if (_locator != null) {
			_writer.setDocumentLocator(_locator);
		}
		_writer.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		_writer.endDocument();
		// Dropped before the script runs, so that no event after the end can reach the writer of a
		// finished document.
		_writer = null;
		_runner.executeScript();
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		_writer.startPrefixMapping(prefix, uri);
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		_writer.endPrefixMapping(prefix);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		_writer.startElement(uri, localName, qName, atts);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		_writer.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		_writer.characters(ch, start, length);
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
	public void skippedEntity(String name) throws SAXException {
		_writer.skippedEntity(name);
	}
}
