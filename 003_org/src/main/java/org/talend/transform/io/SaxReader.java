package org.talend.transform.io;

import java.io.IOException;

import javax.xml.transform.Source;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * SAX reader supports consuming (deserializing) and processing data.
 */
public interface SaxReader extends XMLReader, SaxContentHandler {

    /**
     * Perform parse for a given source.
     * 
     * @param source to be parsed
     * @throws IOException
     * @throws SAXException if the client handler throws an exception
     */
    void parse(Source source) throws IOException, SAXException;

    /**
     * Set record (not root) of the xml that will represent a document
     * 
     * @param recordElement name of the record
     * @return this instance
     */
    SaxReader setRecordElementPathToRoot(String recordElement);

    /**
     * @return element name of the record for this reader set by #setRecordElementPathToRoot(String)
     */
    String getRecordElementName();

    /**
     * @return whether to handle the document start/end
     */
    boolean isNoDocumentHandling();

    /**
     * Set whether to handle the document start/end.
     * 
     * @param noDocumentHandling
     */
    void setNoDocumentHandling(boolean noDocumentHandling);

    /**
     * @return whether the start and end of the root element are left out of the events
     */
    boolean isNoRootElementEvents();

    /**
     * Set whether the start and end of the root element are left out of the events, for a reader
     * that reads a part of an enclosing document.
     */
    void setNoRootElementEvents(boolean noRootElementEvents);
}
