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

    /**
     * An error of a reader with its number, the byte offset in the input and the path of the
     * element being read.
     */
    public SaxReaderException(String message, Locator locator, int errorNum, long offset, String identifyingPath) {
        super(message, locator);
        _errorNum = errorNum;
        _offset = offset;
        _identifyingPath = identifyingPath;
    }

    private int _errorNum = READER_ERROR;

    private long _offset = -1;

    private String _identifyingPath;

    /** The number of the status item of a reader error without its own number. */
    public static final int READER_ERROR = 217;

    public int getErrorNum() {
        return _errorNum;
    }

    /** -1 when unknown. */
    public long getOffset() {
        return _offset;
    }

    public String getIdentifyingPath() {
        return _identifyingPath;
    }
}
