package org.talend.transform.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.transform.Source;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.io.utils.SourceUtils;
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

/**
 * <p>
 * The class <b>AbstractSaxReader</b> provides the abstract functions to parse documents and fire SAX2 events.
 * </p>
 * <p>
 * The means for parsing are left to the specialization.
 * </p>
 */
public abstract class AbstractSaxReader implements XMLReader, SaxReader
{
	/**
	 * The component logger
	 */
	private static final Logger _log = LoggerFactory.getLogger(AbstractSaxReader.class);

	/**
	 * This single instance is shared by every reader and passed to content handlers by
	 * startElement(localName), so it must stay empty.
	 */
	public static final Attributes EMPTY_ATTR = new AttributesImpl();

	// Content
	/**
	 * The XMLReader features
	 */
	private Map<String, Boolean> _featureMap = new HashMap<String, Boolean>();
	/**
	 * The XMLReader properties
	 */
	private Map<String, Object> _propertyMap = new HashMap<String, Object>();
	/**
	 * The entity resolver
	 */
	private EntityResolver _entityResolver;
	/**
	 * The Dtd handler
	 */
	private DTDHandler _dtdHandler;
	/**
	 * The SAX2 content handler
	 */
	protected ContentHandler _contentHandler;
	private ErrorHandler _errorHandler;
	/**
	 * The SAX2 locator
	 */
	private Locator _locator;
	private String _encoding;
	/**
	 * Null until setRecordElementPathToRoot receives a non-null path, and again after a null
	 * path. While null, start/endParentElements emit nothing.
	 */
	private List<String> _parentElementNames;
	/**
	 * The name of the generated records
	 */
	private String _recordName;
	/**
	 * The namespace to be associated with the namespace prefix
	 */
	private String _xmlNamespace;
	/**
	 * The namespace prefix
	 */
	private String _xmlNamespacePrefix;
	/**
	 * If true, the start and end of Document should not be handled. It is the responsibility of the caller to generate them.
	 * Otherwise the startDocument and endDocument methods will be called automatically by the sub readers.
	 */
	private boolean _noDocumentHandling;
	/**
	 * If true, the start and end of Root Element should not be handled. It is the responsibility of the caller to generate them.
	 * Otherwise the startElement method will be called automatically by the sub readers for the root element.
	 */
	private boolean _noRootElementEvents;
	/**
	 * Maintain the current xpath location
	 */
	private final XPathLocationBuilder _xpathLocation = new XPathLocationBuilder();

// ==================================================================================
//  Abstract methods
// ==================================================================================

	/**
	 * Parse an XML doc
	 * 
	 * @param src the Source to parse
	 * @throws java.io.IOException
	 */
	@Override
	public abstract void parse(Source src) throws IOException, SAXException;

// ==================================================================================
//  XMLReader implementation
// ==================================================================================

	/**
	 * Parse an XML doc
	 * 
	 * @param input the InputSource to parse
	 * @throws java.io.IOException
	 */
	@Override
	public void parse(InputSource input) throws IOException, SAXException
	{
		// The location is reset for each parse, so a reused reader starts again at depth 0, which
		// isEmitStartAndEndElement relies on.
		_xpathLocation.clear();
		// A null input keeps whatever encoding an earlier parse or setEncoding left.
		if (input != null)
		{
			_encoding = input.getEncoding();
		}
		parse(SourceUtils.toStreamSource(input));
	}

	/**
	 * Look up the value of a feature flag.
	 *
	 * <p>Unknown features are reported as false.</p>
	 *
	 * @param name The feature name, as a complete URI.
	 * @return The current value of the feature (true or false).
	 * @exception SAXNotRecognizedException If the feature value can't be assigned or
	 * retrieved.
	 * @exception SAXNotSupportedException When the XMLReader recognizes
	 * the feature name but cannot set the requested value.
	 */
	@Override
	public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException
	{
		Boolean b = _featureMap.get(name);

		if (b == null)
			return false;

		return b.booleanValue();
	}

	/**
	 * Set the value of a feature flag.
	 *
	 * <p>The feature name is any fully-qualified URI.  It is possible for an XMLReader to recognize a feature
	 * name but to be unable to set its value; this is especially
	 * true in the case of an adapter for a SAX1 Parser, which has
	 * no way of knowing whether the underlying parser is validating, for example.</p>
	 *
	 * @param name The feature name, as a complete URI.
	 * @param value The requested value of the feature (true or false).
	 * @exception SAXNotRecognizedException If the feature
	 * value can't be assigned or retrieved.
	 * @exception SAXNotSupportedException When the XMLReader recognizes
	 * the feature name but cannot set the requested value.
	 */
	@Override
	public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException
	{
		// Any name is stored without validation, and this method never throws.
		_featureMap.put(name, new Boolean(value));
	}

	/**
	 * Look up the value of a property.
	 *
	 * <p>The property name is any fully-qualified URI.  It is
	 * possible for an XMLReader to recognize a property name but
	 * temporarily be unable to return its value.</p>
	 *
	 * @param name The property name, which is a fully-qualified URI.
	 * @return The current value of the property.
	 * @exception SAXNotRecognizedException If the property
	 * value can't be assigned or retrieved.
	 * @exception SAXNotSupportedException When the XMLReader recognizes
	 * the property name but does not yet support reading its value.
	 */
	@Override
	public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException
	{
		// An unknown property yields null rather than SAXNotRecognizedException.
		return _propertyMap.get(name);
	}

	/**
	 * Set the value of a property.
	 *
	 * <p>The property name is any fully-qualified URI.  It is
	 * possible for an XMLReader to recognize a property name but
	 * to be unable to set its value.</p>
	 *
	 * @param name The property name, which is a fully-qualified URI.
	 * @param value The requested value for the property.
	 * @exception SAXNotRecognizedException If the property
	 * value can't be assigned or retrieved.
	 * @exception SAXNotSupportedException When the XMLReader recognizes
	 * the property name but cannot set the requested value.
	 */
	@Override
	public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException
	{
		_propertyMap.put(name, value);
	}

	/**
	 * Allow an application to register an entity resolver.
	 *
	 * @param e The entity resolver.
	 */
	@Override
	public void setEntityResolver(EntityResolver e)
	{
		_entityResolver = e;
	}

	/**
	 * Return the current entity resolver.
	 *
	 * @return The current entity resolver, or null if none
	 * has been registered.
	 * @see #setEntityResolver
	 */
	@Override
	public EntityResolver getEntityResolver()
	{
		return _entityResolver;
	}

	/**
	 * Allow an application to register a DTD event handler.
	 *
	 * @param d The DTD handler.
	 */
	@Override
	public void setDTDHandler(DTDHandler d)
	{
		_dtdHandler = d;
	}

	/**
	 * Return the current DTD handler.
	 *
	 * @return The current DTD handler, or null if none
	 * has been registered.
	 */
	@Override
	public DTDHandler getDTDHandler()
	{
		return _dtdHandler;
	}

	/**
	 * Allow an application to register a content event handler.
	 *
	 * <p>Applications may register a new or different handler in the
	 * middle of a parse, and the SAX parser must begin using the new
	 * handler immediately.</p>
	 *
	 * @param c The content handler.
	 */
	@Override
	public void setContentHandler(ContentHandler c)
	{
		_contentHandler = c;
	}

	/**
	 * Return the current content handler.
	 *
	 * @return The current content handler, or null if none
	 * has been registered.
	 */
	@Override
	public ContentHandler getContentHandler()
	{
		return _contentHandler;
	}

	/**
	 * Allow an application to register an error event handler.
	 *
	 * @param e The error handler.
	 */
	@Override
	public void setErrorHandler(ErrorHandler e)
	{
		_errorHandler = e;
	}

	/**
	 * Return the current error handler.
	 *
	 * @return The current error handler, or null if none
	 * has been registered.
	 */
	@Override
	public ErrorHandler getErrorHandler()
	{
		return _errorHandler;
	}

	/**
	 * Parse an XML document from a system identifier (URI).
	 *
	 * <p>This method is a shortcut for the common case of reading a
	 * document from a system identifier.  It is the exact
	 * equivalent of the following:</p>
	 *
	 * <pre>
	 * parse(new InputSource(systemId));
	 * </pre>
	 *
	 * @param systemId The system identifier (URI).
	 * @exception SAXException Any SAX exception, possibly
	 * wrapping another exception.
	 * @exception java.io.IOException An IO exception from the parser,
	 * possibly from a byte stream or character stream
	 * supplied by the application.
	 * @see org.xml.sax.XMLReader#parse(org.xml.sax.InputSource)
	 * @see org.xml.sax.InputSource
	 */
	@Override
	public void parse(String systemId) throws IOException, SAXException
	{
		parse(new InputSource(systemId));
	}

// ==================================================================================
//  SaxReader implementation
// ==================================================================================

	/**
	 * Get the name of the generated records
	 */
	@Override
	public String getRecordElementName()
	{
		return _recordName;
	}

	/**
	 * Initialize the record element name and its parent elements from a '/' separated path.
	 * 
	 * @param recordPathToRoot the path of the record element; the last segment is the record name.
	 */
	@Override
	public AbstractSaxReader setRecordElementPathToRoot(String recordPathToRoot)
	{
		// A null path clears the record name and the parent names from an earlier call.
		if (recordPathToRoot == null)
		{
			_recordName = null;
			_parentElementNames = null;
			return this;
		}
		_parentElementNames = new ArrayList<String>();
		// For example, "/root/items/item" splits into "", "root", "items", "item". The empty first
		// segment is skipped, the parents become root and items, and the record becomes item.
		// Trailing empty segments are dropped by split, so "a/b/" yields record b. Parent names
		// are trimmed: " a " is stored as "a".
		String[] originalSegments = recordPathToRoot.split("/");
		for (int i = 0; i < originalSegments.length - 1; i++)
		{
			String name = originalSegments[i].trim();
			if (name.length() > 0)
			{
				_parentElementNames.add(name);
			}
		}
		_recordName = originalSegments[originalSegments.length - 1];
		return this;
	}

	/**
	 * Parents are opened outermost first, and endParentElements closes them in reverse so the
	 * nesting balances.
	 */
	public void startParentElements() throws SAXException
	{
		if (_parentElementNames == null)
			return;
		for (String actualName : _parentElementNames)
		{
			startElement(actualName);
		}
	}

	public void endParentElements() throws SAXException
	{
		if (_parentElementNames == null)
			return;
		for (int i = _parentElementNames.size() - 1; i >= 0; i--)
		{
			endElement(_parentElementNames.get(i));
		}
	}

// ==================================================================================
//  Other methods
// ==================================================================================

	public Locator getLocator()
	{
		return _locator;
	}

	public void setLocator(Locator locator)
	{
		_locator = locator;
	}

	public String getEncoding()
	{
		return _encoding;
	}

	public void setEncoding(String encoding)
	{
		this._encoding = encoding;
	}

	@Override
	public AbstractSaxReader setXmlNamespace(String xmlNamespace)
	{
		this._xmlNamespace = xmlNamespace;
		return this;
	}

	@Override
	public AbstractSaxReader setXmlNamespacePrefix(String xmlNamespacePrefix)
	{
		this._xmlNamespacePrefix = xmlNamespacePrefix;
		return this;
	}

	@Override
	public String getXmlNamespace()
	{
		return _xmlNamespace;
	}

	@Override
	public String getXmlNamespacePrefix()
	{
		return _xmlNamespacePrefix;
	}

	@Override
	public void startDocument() throws SAXException
	{
		// When the caller owns document events, neither the handler check nor the prefix mapping
		// happens here.
		if (isNoDocumentHandling())
			return;
		// This is the only place a missing content handler is reported. The other event methods
		// assume one is set.
		if (_contentHandler == null)
			throw new SAXException(Messages.getMessage("AbstractSaxReader.ContentHandlerNotProvided"));

		_contentHandler.startDocument();

		// The prefix is mapped before any element so it is in scope for the whole document.
		// endDocument unmaps it just before the document ends.
		if (_xmlNamespacePrefix != null)
			_contentHandler.startPrefixMapping(_xmlNamespacePrefix, _xmlNamespace);
		_xpathLocation.clear();
	}

	@Override
	public void endDocument() throws SAXException
	{
		if (isNoDocumentHandling())
			return;

		if (_xmlNamespacePrefix != null)
			_contentHandler.endPrefixMapping(_xmlNamespacePrefix);
		_contentHandler.endDocument();
	}

	@Override
	public void startElement(String localName) throws SAXException
	{
		startElement(localName, EMPTY_ATTR);
	}

	public void startElement(String localName, Attributes attrs) throws SAXException
	{
		// With no namespace configured, elements carry the empty URI, which SAX uses for "no
		// namespace".
		startElement((_xmlNamespace == null ? "" : _xmlNamespace), localName, getPrefixedName(localName), attrs);
	}

	@Override
	public void endElement(String localName) throws SAXException
	{
		endElement((_xmlNamespace == null ? "" : _xmlNamespace), localName, getPrefixedName(localName));
	}

	/**
	 * Fired on the start of an element.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		// The location is pushed even when the event is suppressed, so the depth counts the root
		// element as well.
		_xpathLocation.startElement(localName);
		if (isEmitStartAndEndElement())
		{
			// Fire event.
			_contentHandler.startElement(uri, localName, qName, atts);
			if (_log.isDebugEnabled())
			{
				_log.debug(new StringBuilder().append("Started ").append(_xpathLocation).toString());
			}
		}
	}

	/**
	 * Fired on the end of an element.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (isEmitStartAndEndElement())
		{
			// Fire event.
			_contentHandler.endElement(uri, localName, qName);
			if (_log.isDebugEnabled())
			{
				_log.debug(new StringBuilder().append("Ended ").append(_xpathLocation).toString());
			}
		}
		// The location is popped only after the emit check, so start and end of the same element
		// see the same depth.
		_xpathLocation.endElement();
	}
	private static final QName XSI_NIL_ATTRIBUTE_QNAME = new QName("http://www.w3.org/2001/XMLSchema-instance", "nil", "xsi");

	/**
	 * Emit the nil element, i.e. :&nbsp;&lt;a xsi:nil="true" /&gt;
	 * 
	 * @param localName
	 * @throws org.xml.sax.SAXException
	 */
	public void emitNilElement(String localName) throws SAXException
	{
		// Produces an empty element carrying nil = "true" in the XML Schema instance namespace.
		AttributesImpl attrs = new AttributesImpl();
		attrs.addAttribute(XSI_NIL_ATTRIBUTE_QNAME.getNamespaceURI(), XSI_NIL_ATTRIBUTE_QNAME.getLocalPart(), XSI_NIL_ATTRIBUTE_QNAME.getPrefix() + ":" + XSI_NIL_ATTRIBUTE_QNAME.getLocalPart(), "NMTOKEN", "true");
		startElement(localName, attrs);
		endElement(localName);

	}

	public boolean isEmitStartAndEndElement()
	{
		// The depth already includes the current element at both start and end. With root events
		// suppressed, depth 1 (the root) is skipped and depth 2 and below are emitted.
		if (_noRootElementEvents && _xpathLocation.size() <= 1)
			return false;
		return true;
	}

	/**
	 * Fired on the content of an element that contains a value
	 */
	@Override
	public void characters(String localName, String value) throws SAXException
	{
		// The value must not be null. localName is used only for the debug message.
		_contentHandler.characters(value.toCharArray(), 0, value.length());
		if (_log.isDebugEnabled())
		{
			_log.debug(new StringBuilder().append("Value ").append(value).append(" set for ").append(localName).toString());
		}
	}

	/**
	 * Get the element prefixed with the namespace prefix
	 * 
	 * @param localName
	 * @return the prefixed name, or the local name if no prefix is set
	 */
	private String getPrefixedName(String localName)
	{
		// For example, prefix "ns" and name "item" give "ns:item".
		return _xmlNamespacePrefix == null ? localName : new StringBuilder().append(_xmlNamespacePrefix).append(":").append(localName).toString();
	}

	@Override
	public boolean isNoDocumentHandling()
	{
		return _noDocumentHandling;
	}

	@Override
	public void setNoDocumentHandling(boolean noDocumentHandling)
	{
		this._noDocumentHandling = noDocumentHandling;
	}

	@Override
	public boolean isNoRootElementEvents()
	{
		return _noRootElementEvents;
	}

	@Override
	public void setNoRootElementEvents(boolean noRootElementEvents)
	{
		this._noRootElementEvents = noRootElementEvents;
	}
}
