package org.talend.transform.io;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * A reader that cannot go on: carries the position in the input where it stopped.
 */
public class SaxReaderException extends SAXParseException {

    private static final long serialVersionUID = 1L;

    public SaxReaderException(String message, Locator locator) {
        super(message, locator);
    }

    public SaxReaderException(String message, Locator locator, Exception e) {
        super(message, locator, e);
    }
}
