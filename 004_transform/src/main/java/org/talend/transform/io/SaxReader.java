/*
 * Extends XMLReader so a reader can parse a javax.xml.transform Source and emit document and
 * element events on demand. CompositeSaxReader calls those directly on its first reader and sets
 * no-document handling on the others to nest them. Setters return the reader for chaining.
 */
package org.talend.transform.io;

import java.io.IOException;

import javax.xml.transform.Source;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public interface SaxReader extends XMLReader {
    void parse(Source input) throws IOException, SAXException;

    SaxReader setRecordElementPathToRoot(String recordElementPathToRoot);

    String getRecordElementName();

    SaxReader setXmlNamespace(String xmlNamespace);

    String getXmlNamespace();

    SaxReader setXmlNamespacePrefix(String xmlNamespacePrefix);

    String getXmlNamespacePrefix();

    void startDocument() throws SAXException;

    void endDocument() throws SAXException;

    void startElement(String elementName) throws SAXException;

    void endElement(String elementName) throws SAXException;

    boolean isNoDocumentHandling();

    void setNoDocumentHandling(boolean noDocumentHandling);
}
