/*
 * Parses an XML source with a namespace-aware SAX parser and passes its events to the content
 * handler inherited from the base reader. Each call builds a fresh parser from the shared factory
 * and rejects any DOCTYPE. It can also wrap the parser in filters that drop the document events or
 * the outermost element's start and end events, depending on the inherited settings.
 */
package org.talend.transform.io.xml;

import java.io.IOException;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;

import org.talend.transform.io.AbstractSaxReader;
import org.talend.transform.io.utils.SourceUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

public class XmlSaxReader extends AbstractSaxReader {
	/** The sax parser factory */
	private final SAXParserFactory _sfactory;

	/**
	 * default constructor.
	 */
	public XmlSaxReader() {
		try {
			this._sfactory = SAXParserFactory.newInstance();
			this._sfactory.setNamespaceAware(true);
		} catch (Exception e) {
			// Any failure creating the factory makes the constructor throw, so a built reader
			// always has a factory.
			throw new IllegalArgumentException(e);
		}
	}

	public void parse(Source source) throws IOException, SAXException {
		try {
			SAXParser parser = this._sfactory.newSAXParser();
			XMLReader xreader = parser.getXMLReader();
			xreader
					.setFeature(
							"http://apache.org/xml/features/allow-java-encodings",
							true);
			// With this Xerces feature set, a document containing a DOCTYPE makes the parse fail
			// with a SAXException.
			xreader
					.setFeature(
							"http://apache.org/xml/features/disallow-doctype-decl",
							true);
			InputSource inSource = SourceUtils.toInputSource(source);

			if (this.isNoDocumentHandling()) {
				NoDocumentFilter docFilter = new NoDocumentFilter();
				docFilter.setParent(xreader);
				xreader = docFilter;
			}

			// The root filter wraps whatever reader exists so far, so events flow parser, document
			// filter, root filter, handler; the handler goes on the outermost one.
			if (this.isNoRootElementEvents()) {
				NoRootStartEndFilter rootFilter = new NoRootStartEndFilter();
				rootFilter.setParent(xreader);
				xreader = rootFilter;
			}
			xreader.setContentHandler(this.getContentHandler());
			xreader.parse(inSource);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}

	/**
	 * Filters the "start/endDocument" events
	 */
	private class NoDocumentFilter extends XMLFilterImpl {
		public void startDocument() throws SAXException {
		}

		public void endDocument() throws SAXException {
		}
	}

	/**
	 * Filters the "start/endElement" events for the root element
	 */
	private class NoRootStartEndFilter extends XMLFilterImpl {
		/**
		 * Only the stack size is used, as element depth. For example, with <a><b/></a>, start a
		 * gives size 1 and is dropped, while start b gives size 2 and is forwarded.
		 */
		private final Stack<String> _startedElements = new Stack<String>();

		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException {
			this._startedElements.push(localName);
			if (this._startedElements.size() > 1)
				super.startElement(uri, localName, qName, atts);
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// The check runs before the pop so each end event sees the same depth as its start
			// event.
			if (this._startedElements.size() > 1)
				super.endElement(uri, localName, qName);
			this._startedElements.pop();
		}
	}
}
