/*
 * Acts as a SAX XMLReader that emits synthetic SAX events rather than parsing markup itself:
 * concrete readers implement parse(Source), and the other parse overloads funnel into it after
 * turning the InputSource into a StreamSource. Features and properties are only stored in maps,
 * never validated. The event helpers share the configured namespace, prefix and parent path, and
 * are meant to run in the order startDocument, startParentElements, record elements,
 * endParentElements, endDocument, so that opened elements and the prefix mapping close in mirror
 * order.
 */
package org.talend.transform.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public abstract class AbstractSaxReader implements XMLReader, SaxReader {
	private static final Logger _log = LoggerFactory.getLogger(AbstractSaxReader.class);
	
	/**
	 * Passed with every start tag this class emits, so no generated element carries attributes;
	 * being static, one instance serves all readers.
	 */
	public static final Attributes EMPTY_ATTR = new AttributesImpl();
	
	protected Map<String, Boolean> _featureMap = new HashMap<String, Boolean>();
	protected Map<String, Object> _propertyMap = new HashMap<String, Object>();
	protected EntityResolver _entityResolver;
	protected DTDHandler _dtdHandler;
	protected ContentHandler _contentHandler;
	protected ErrorHandler _errorHandler;
	protected Locator _locator;
	protected String _encoding;
	
	private List<String> _parentElementNames;
	private String _recordName;
	private String _xmlNamespace;
	private String _xmlNamespacePrefix;
	
	public abstract void parse(Source input) throws IOException,
			SAXException;
	/**
	 * Keeps the encoding before conversion, because the StreamSource holds the streams and ids but
	 * has no encoding slot; a null input leaves the previous encoding and passes null on to
	 * parse(Source).
	 */
	public void parse(InputSource input) throws IOException, SAXException {
        if (input != null)
        	_encoding = input.getEncoding();
        parse(toStreamSource(input));
	}
	public boolean getFeature(String name) throws SAXNotRecognizedException,
			SAXNotSupportedException {
		// Unknown feature names report false instead of throwing SAXNotRecognizedException.
		Boolean featureValue = _featureMap.get(name);
		return (featureValue == null ? false : featureValue.booleanValue());
	}
	public void setFeature(String name, boolean value) throws SAXNotRecognizedException,
			SAXNotSupportedException {
		_featureMap.put(name, new Boolean(value));
	}
	public Object getProperty(String name) throws SAXNotRecognizedException,
			SAXNotSupportedException {
		// Names never set return null.
		return _propertyMap.get(name);
	}
	public void setProperty(String name, Object value) throws SAXNotRecognizedException,
			SAXNotSupportedException {
		_propertyMap.put(name, value);
	}
	public void setEntityResolver(EntityResolver e) {
		_entityResolver = e;
	}
	public EntityResolver getEntityResolver() {
		return _entityResolver;
	}
	public void setDTDHandler(DTDHandler d) {
		_dtdHandler = d;
	}
	public DTDHandler getDTDHandler() {
		return _dtdHandler;
	}
	public void setContentHandler(ContentHandler c) {
		_contentHandler = c;
	}
	public ContentHandler getContentHandler() {
		return _contentHandler;
	}
	public void setErrorHandler(ErrorHandler e) {
		_errorHandler = e;
	}
	public ErrorHandler getErrorHandler() {
		return _errorHandler;
	}
	public void parse(String systemId) throws IOException, SAXException {
		parse(new InputSource(systemId));
	}
	public String getRecordElementName() {
		return _recordName;
	}
	/**
	 * Splits a slash path such as "a/b/rec" into parents [a, b] and record name "rec"; blank
	 * parent segments from a leading slash or "//" are skipped, and the last segment is not
	 * trimmed. A null path clears both, so startParentElements and endParentElements then emit
	 * nothing.
	 */
	public AbstractSaxReader setRecordElementPathToRoot(String recordPathToRoot) {
		if (recordPathToRoot == null) {
			_recordName = null;
			_parentElementNames = null;
			return this;
		}
		_parentElementNames = new ArrayList<String>();
		String[] segments = recordPathToRoot.split("/");
		for (int i = 0; i < segments.length - 1; i++) {
			String segment = segments[i].trim();
			if (segment.length() > 0)
				_parentElementNames.add(segment);
		}
		_recordName = segments[segments.length - 1];
		return this;
	}
	
	public void startParentElements() throws SAXException {
		if (_parentElementNames == null) return;
		for (String parentElementName : _parentElementNames)
			startElement(parentElementName);
	}
	
	public void endParentElements() throws SAXException {
		if (_parentElementNames == null) return;
		// Walks backwards so parents close innermost first, e.g. [a, b] ends b then a, mirroring
		// startParentElements.
		for (int i = _parentElementNames.size() - 1; i >= 0; i--)
			endElement(_parentElementNames.get(i));
	}
	
	public AbstractSaxReader setXmlNamespace(String xmlNamespace){
		_xmlNamespace = xmlNamespace;
		return this;
	}
	
	public AbstractSaxReader setXmlNamespacePrefix(String xmlNamespacePrefix){
		_xmlNamespacePrefix = xmlNamespacePrefix;
		return this;
	}
	
	public String getXmlNamespace(){
		return _xmlNamespace;
	}
	public String getXmlNamespacePrefix(){
		return _xmlNamespacePrefix;
	}
	
    public void startDocument() throws SAXException {
    	// The handler is checked only here; the later helpers rely on startDocument having run and
    	// do not check it again.
    	if (_contentHandler == null) throw new SAXException(Messages.getMessage("AbstractSaxReader.ContentHandlerNotProvided"));
    	_contentHandler.startDocument();
    	// Declares the prefix mapping once for the whole document; endDocument ends it before the
    	// handler's own endDocument, keeping SAX nesting.
    	_contentHandler.startPrefixMapping(_xmlNamespacePrefix, _xmlNamespace);
    }
    
    public void endDocument() throws SAXException {
    	_contentHandler.endPrefixMapping(_xmlNamespacePrefix);
    	_contentHandler.endDocument();
    }
    
	public void startElement(String localName) throws SAXException {
		// Every element uses the same namespace URI, with its qualified name built from the
		// configured prefix.
		_contentHandler.startElement(_xmlNamespace, localName, getPrefixedName(localName), EMPTY_ATTR);
		_log.debug(new StringBuilder("Started ").append(localName).toString());
	}

	public void endElement(String localName) throws SAXException {
		_contentHandler.endElement(_xmlNamespace, localName, getPrefixedName(localName));
		_log.debug(new StringBuilder("Ended ").append(localName).toString());
	}
    
	private String getPrefixedName(String localName) {
		// A null or empty prefix yields the bare local name, so prefix "ns" with "row" gives
		// "ns:row", while no prefix gives "row".
		if (_xmlNamespacePrefix == null || _xmlNamespacePrefix.length() == 0) {
			return localName;
		}
		return new StringBuilder(String.valueOf(_xmlNamespacePrefix)).append(":")
				.append(localName).toString();
	}

	private static StreamSource toStreamSource(InputSource input) throws SAXException,
			IOException {
		// A null input yields a null source.
		if (input == null) return null;
		StreamSource ss = new StreamSource();
		ss.setInputStream(input.getByteStream());
		ss.setReader(input.getCharacterStream());
		ss.setPublicId(input.getPublicId());
		ss.setSystemId(input.getSystemId());
		return ss;
	}
}
