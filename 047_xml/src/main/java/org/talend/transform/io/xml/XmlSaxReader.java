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

/**
 * Xml SAX reader.
 */
public class XmlSaxReader extends AbstractSaxReader {

    private final SAXParserFactory _sfactory;

    /**
     * Constructor.
     */
    public XmlSaxReader() {
        super();

        try {
            _sfactory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser report URIs and local names, which the writers
            // use to rebuild element and attribute names.
            _sfactory.setNamespaceAware(true);
        }
        catch (Exception e) {
            // Any failure to obtain the factory surfaces as an unchecked exception from the
            // constructor.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void parse(Source source) throws IOException, SAXException {
        try {
            // A new parser is created for every parse call, so one reader holds no parser state
            // between sources.
            SAXParser parser = _sfactory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();

            // Allow Java supported encoding (SAX does not by default)
            xmlReader.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
            // Setting this to true will prevent inclusion of external parsed
            // entities and avoid
            // resolution of external DTD declarations. Force this setting since
            // we do not want
            // those loaded anyway to avoid massive reads potentially from a
            // remote location
            xmlReader.setFeature(
                    "http://apache.org/xml/features/disallow-doctype-decl",
                    true);

            // Set the contentHandler on the XmlReader - insert filters if
            // requested
            InputSource inSource = SourceUtils.toInputSource(source);

            // Each filter wraps the reader built so far, so the last one created is the outermost.
            // Parsing that one drives the whole chain.
            if (isNoDocumentHandling()) {
                NoDocumentFilter filter = new NoDocumentFilter();
                filter.setParent(xmlReader);
                xmlReader = filter;
            }

            if (isNoRootElementEvents()) {
                NoRootStartEndFilter filter = new NoRootStartEndFilter();
                filter.setParent(xmlReader);
                xmlReader = filter;
            }

            // Set the contentHandler on the last created reader...
            xmlReader.setContentHandler(getContentHandler());

            xmlReader.parse(inSource);
        }
        catch (ParserConfigurationException e) {
            // Wrapped so callers only see the IOException and SAXException that parse declares.
            throw new SAXException(e);
        }
    }

    /**
     * Drops startDocument and endDocument and passes every other event through unchanged.
     */
    private class NoDocumentFilter extends XMLFilterImpl {

        /*
         * (non-Javadoc)
         * @see org.xml.sax.helpers.XMLFilterImpl#startDocument()
         */
        @Override
        public void startDocument() throws SAXException {
            // No-op.
        }

        /*
         * (non-Javadoc)
         * @see org.xml.sax.helpers.XMLFilterImpl#endDocument()
         */
        @Override
        public void endDocument() throws SAXException {
            // No-op.
        }

    }

    /**
     * Suppresses only the start and end events of the root element. All nested elements pass
     * through.
     */
    private class NoRootStartEndFilter extends XMLFilterImpl {

        /**
         * Only the depth of this stack matters; the stored names are never read.
         */
        private final Stack<String> _startedElements = new Stack<String>();

        /**
         * @see org.xml.sax.helpers.XMLFilterImpl#startElement(java.lang.String,
         *      java.lang.String, java.lang.String,
         *      org.xml.sax.Attributes)
         */
        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes atts) throws SAXException {
            _startedElements.push(localName);

            // Depth 1 is the root element, so only its start event is dropped.
            if (_startedElements.size() > 1) {
                super.startElement(uri, localName, qName, atts);
            }
        }

        /**
         * @see org.xml.sax.helpers.XMLFilterImpl#endElement(java.lang.String,
         *      java.lang.String, java.lang.String)
         */
        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            // The depth is checked before popping, so the root's end event, at depth 1, is the one
            // dropped.
            if (_startedElements.size() > 1) {
                super.endElement(uri, localName, qName);
            }

            _startedElements.pop();
        }

    }

}
