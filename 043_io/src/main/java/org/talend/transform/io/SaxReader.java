package org.talend.transform.io;

import java.io.IOException;

import javax.xml.transform.Source;

import org.xml.sax.SAXException;

/**
 * Simple interface for an SAX2 reader.
 * 
 */
public interface SaxReader {

    /**
     * Reads a datum instance.
     * 
     * @param input source to read from.
     */
    void parse(Source input) throws IOException, SAXException;

}
