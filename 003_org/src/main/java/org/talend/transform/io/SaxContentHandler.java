package org.talend.transform.io;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX handler for processing output data.
 * 
 */
public interface SaxContentHandler {

    /**
     * @param xmlNamespace namespace used for the elements
     * @return this instance
     */
    SaxReader setXmlNamespace(String xmlNamespace);

    /**
     * @return namespace used for the elements
     */
    String getXmlNamespace();

    /**
     * @param xmlNamespacePrefix prefix used for the elements
     * @return this instance
     */
    SaxReader setXmlNamespacePrefix(String xmlNamespacePrefix);

    /**
     * @return prefix used for the elements
     */
    String getXmlNamespacePrefix();

    /**
     * Implement to define behavior of handler on a beginning of a document.
     * 
     * @throws SAXException if the client handler throws an exception
     */
    void startDocument() throws SAXException;

    /**
     * Implement to define behavior of handler on end of a document.
     * 
     * @throws SAXException if the client handler throws an exception
     */
    void endDocument() throws SAXException;

    /**
     * Implement to define behavior of handler on a beginning of an element.
     * 
     * @param localName
     * @throws SAXException if the client handler throws an exception
     */
    void startElement(String localName) throws SAXException;

    /**
     * Implement to define behavior of handler on end of an element.
     * 
     * @param localName
     * @throws SAXException if the client handler throws an exception
     */
    void endElement(String localName) throws SAXException;

    void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException;

    void endElement(String uri, String localName, String qName) throws SAXException;

    /**
     * Implement to allow writing a characters of a given element.
     * 
     * @param localName
     * @param value
     * @throws SAXException if the client handler throws an exception
     */
    void characters(String localName, String value) throws SAXException;

}
