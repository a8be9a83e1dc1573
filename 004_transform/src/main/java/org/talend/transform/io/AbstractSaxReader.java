/*
 * Base for readers that produce SAX events themselves: subclasses implement parse(Source), and the
 * parse(InputSource) and parse(String) entry points both lead into it after recording the input's
 * encoding. Features, properties and handlers are stored exactly as given, with no validation.
 * Element events all go to one content handler and are qualified with a shared namespace URI and
 * prefix. The helpers are meant to nest: startDocument, startParentElements, the record elements,
 * endParentElements, then endDocument, each end closing what its start opened.
 */
package org.talend.transform.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public abstract class AbstractSaxReader implements XMLReader, SaxReader {
	
	private static final Logger _log = LoggerFactory.getLogger(AbstractSaxReader.class);
    /**
     * Shared by every element this class starts, since the helpers never add attributes.
     */
    public static final Attributes EMPTY_ATTR = new AttributesImpl();
	
	
	/**
	 * Unknown feature names read as false, so getFeature never throws for them.
	 */
	protected Map<String, Boolean> _featureMap = new HashMap<String, Boolean>();
	protected Map<String, Object> _propertyMap = new HashMap<String, Object>();
	protected EntityResolver _entityResolver;
	protected DTDHandler _dtdHandler;
	protected ContentHandler _contentHandler;
	protected ErrorHandler _errorHandler;
	protected Locator _locator;
	/**
	 * Taken from the InputSource given to parse; a null input leaves the previous value in place.
	 */
	protected String _encoding;
	/**
	 * Set together with _recordName by setRecordElementPathToRoot; null means no wrapper elements
	 * are emitted.
	 */
	private List<String> _parentElementNames;
	private String _recordName;
	private String _xmlNamespace;
	private String _xmlNamespacePrefix;
	private boolean _noDocumentHandling;
	
	@Override
	public abstract void parse(Source source) throws IOException, SAXException;

	@Override
	public void parse(InputSource input) throws IOException, SAXException {
		if (input != null) {
			_encoding = input.getEncoding();
			
		}
		// A null input still reaches SourceUtils.toStreamSource.
		parse(SourceUtils.toStreamSource(input));
	}
	
	@Override
	public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
		Boolean featureValue = _featureMap.get(name);
		return (featureValue == null ? false : featureValue);
	}

	@Override
	public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
		_featureMap.put(name, new Boolean(value));
	}

	@Override
	public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
		return _propertyMap.get(name);
	}

	@Override
	public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
		_propertyMap.put(name, value);
		
	}

	@Override
	public void setEntityResolver(EntityResolver e) {
		_entityResolver = e;
	}

	@Override
	public EntityResolver getEntityResolver() {
		return _entityResolver;
	}

	@Override
	public void setDTDHandler(DTDHandler d) {
		_dtdHandler = d;
	}

	@Override
	public DTDHandler getDTDHandler() {
		return _dtdHandler;
	}

	@Override
	public void setContentHandler(ContentHandler c) {
		_contentHandler = c;
		
	}

	@Override
	public ContentHandler getContentHandler() {
		return _contentHandler;
	}

	@Override
	public void setErrorHandler(ErrorHandler e) {
		_errorHandler = e;		
		
	}

	@Override
	public ErrorHandler getErrorHandler() {
		return _errorHandler;
	}

	@Override
	public void parse(String systemId) throws IOException, SAXException {
		// A new InputSource carries no encoding, so this path sets _encoding to null.
		parse(new InputSource(systemId));
	}
	
	@Override
	public String getRecordElementName() {
	    return _recordName;
	}
	
	/**
	 * Splits the path on "/": every segment but the last becomes a parent element and the last is
	 * the record name. For example, "/root/items/item" gives parents [root, items] and record
	 * "item". Passing null resets the record name and the parents.
	 */
	@Override
	public AbstractSaxReader setRecordElementPathToRoot(String recordPathToRoot) {
        if (recordPathToRoot == null) {
            _recordName = null;
            _parentElementNames = null;
            return this;
        }
        // Leading "/" yields an empty first segment, which the length check skips.
        _parentElementNames = new ArrayList<String>();
        // split drops trailing empty strings, so "a/b/" gives segments [a, b], record "b" and
        // parents [a].
        String[] segments = recordPathToRoot.split("/");
        for (int i = 0; i < segments.length -1 ; ++i) {
            String segment = segments[i].trim();
            if (segment.length() > 0) {
                _parentElementNames.add(segment);
            }
        }
        // The last segment is not trimmed: "a/ b" gives record " b", and "" gives record "" with
        // no parents.
        _recordName = segments[segments.length-1];
        return this;
	}
	
	public void startParentElements() throws SAXException {
	    if (_parentElementNames == null) {
	        return;
	    }
	    // Opened in path order, outermost first.
	    for (String parentElementName : _parentElementNames) {
	        startElement(parentElementName);
	    }
	}
	
	public void endParentElements() throws SAXException {
        if (_parentElementNames == null) {
            return;
        }
        // Walks backwards so the innermost parent closes first; for [root, items] it ends items,
        // then root.
        for (int i = _parentElementNames.size() - 1; i >= 0; --i) {
            endElement(_parentElementNames.get(i));
        }
	}
	
	@Override
	public AbstractSaxReader setXmlNamespace(String xmlNamespace) {
        _xmlNamespace = xmlNamespace;
        return this;
	}
	
    @Override
    public AbstractSaxReader setXmlNamespacePrefix(String xmlNamespacePrefix) {
        _xmlNamespacePrefix = xmlNamespacePrefix;
        return this;
    }

    @Override
    public String getXmlNamespace() {
        return _xmlNamespace;
    }

    @Override
    public String getXmlNamespacePrefix() {
        return _xmlNamespacePrefix;
    }
    
    @Override
    public void startDocument() throws SAXException {
        // With no-document handling on, neither the document events nor the handler check happen.
        if (isNoDocumentHandling()) {
            return;
        }
        // This is the only place the content handler is checked; startElement and endElement call
        // it directly.
        if (_contentHandler == null) {
            throw new SAXException(Messages.getMessage("AbstractSaxReader.ContentHandlerNotProvided"));
        }
        _contentHandler.startDocument();
        // The one prefix mapping covers the whole document and is closed in endDocument.
        _contentHandler.startPrefixMapping(_xmlNamespacePrefix, _xmlNamespace);
    }
    
    @Override
    public void endDocument() throws SAXException {
        if (isNoDocumentHandling()) {
            return;
        }
        // Ends the mapping before the document, the reverse of the order used in startDocument.
        _contentHandler.endPrefixMapping(_xmlNamespacePrefix);
        _contentHandler.endDocument();
    }
    
    @Override
    public void startElement(String localName) throws SAXException {
        // The URI is _xmlNamespace as set, and the qualified name comes from getPrefixedName.
        _contentHandler.startElement(_xmlNamespace, localName, getPrefixedName(localName), EMPTY_ATTR) ;
        _log.debug("Started " + localName);
    }
    
    @Override
    public void endElement(String localName) throws SAXException {
        _contentHandler.endElement(_xmlNamespace, localName, getPrefixedName(localName));
        _log.debug("Ended " + localName);        
    }
    
    private String getPrefixedName(String localName) {
        // With prefix "ns", "item" becomes "ns:item"; a null or empty prefix leaves "item".
        if (_xmlNamespacePrefix == null || _xmlNamespacePrefix.length() == 0) {
            return localName;
        }
        return _xmlNamespacePrefix + ":" + localName;
    }

    @Override
    public boolean isNoDocumentHandling() {
        return _noDocumentHandling;
    }

    @Override
    public void setNoDocumentHandling(boolean noDocumentHandling) {
        _noDocumentHandling = noDocumentHandling;
    }

}
