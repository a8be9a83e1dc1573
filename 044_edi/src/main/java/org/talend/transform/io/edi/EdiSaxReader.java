package org.talend.transform.io.edi;

import org.talend.transform.io.SaxReader;
import org.talend.transform.io.edi.parser.EdiErrorHandler;
import org.talend.transform.io.edi.parser.EdiEventHandler;
import org.talend.transform.io.edi.parser.EdiLocator;
import org.xml.sax.XMLReader;

/**
 * Base interface for all Edi Sax Reader. Sax Reader produce SAX events for each parsed EDI file.
 */
public interface EdiSaxReader extends XMLReader, SaxReader, EdiEventHandler, EdiErrorHandler, EdiLocator {

}
