package org.talend.transform.io.edi;

import org.talend.transform.io.ElementParseException;
import org.talend.transform.io.edi.parser.EdiLocator;
import org.xml.sax.SAXParseException;

/**
 * SAX parse exception that also carries the EDI identifying path and a numeric error code.
 */
public class EdiSaxReaderException extends SAXParseException implements ElementParseException {

    private static final long serialVersionUID = 1L;

    private final String _identifyingPath;
    private final int _errorNum;

    /**
     * Constructs a new exception.
     *
     * @param e
     * @param id identifier of the element where the error was raised.
     * @param errorNum
     * @param locator the location in the document where the exception occurred.
     */
    public EdiSaxReaderException(Exception e, String id, int errorNum,
            EdiLocator locator) {
        // The message comes from the cause, and the cause is kept as the wrapped exception.
        super(e.getMessage(), locator, e);
        _identifyingPath = id;
        _errorNum = errorNum;
    }

    /**
     * Constructs a new exception.
     *
     * @param msg
     * @param id identifier of the element where the error was raised.
     * @param errorNum
     * @param locator the location in the document where the exception occurred.
     */
    public EdiSaxReaderException(String msg, String id, int errorNum,
            EdiLocator locator) {
        super(msg, locator);
        _identifyingPath = id;
        _errorNum = errorNum;
    }

    @Override
    public String getIdentifyingPath() {
        return _identifyingPath;
    }

    @Override
    public int getErrorNum() {
        return _errorNum;
    }

}
