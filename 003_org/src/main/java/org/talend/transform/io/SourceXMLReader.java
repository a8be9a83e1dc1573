package org.talend.transform.io;

import java.io.IOException;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

// XMLReader that parses its own configured source
public interface SourceXMLReader extends XMLReader {

    /**
     * Parses the configured source, with no input argument.
     */
    void parse() throws IOException, SAXException;
}
