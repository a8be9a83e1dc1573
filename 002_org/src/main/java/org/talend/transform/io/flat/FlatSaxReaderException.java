package org.talend.transform.io.flat;

import org.xml.sax.SAXException;

/**
 * A flat record whose data does not fit its structure.
 */
public class FlatSaxReaderException extends SAXException {

    private static final long serialVersionUID = 1L;

    public FlatSaxReaderException(String message) {
        super(message);
    }

    public FlatSaxReaderException(String message, Exception e) {
        super(message, e);
    }
}
