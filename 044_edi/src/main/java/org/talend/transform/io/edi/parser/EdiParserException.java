/*
 * Unchecked exception carrying the input location of a parsing failure, an identifying path and an
 * error number alongside the message and cause, the same fields that EdiErrorHandler's warning and
 * error methods receive. The three constructors differ only in whether a message, a cause or both
 * are supplied, and each stores the other three fields unchanged for the getters.
 */
package org.talend.transform.io.edi.parser;

/**
 * Exception to be raised when a parsing error occurs
 */
public class EdiParserException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    private final EdiLocator _location;
    private final String _identifyingPath;
    private final int _errorNum;

    public EdiParserException(String msg, String identifyingPath, int errorNum, Throwable e, EdiLocator location) {
        super(msg, e);
        _location = location;
        _identifyingPath = identifyingPath;
        _errorNum = errorNum;
    }

    public EdiParserException(String msg, String identifyingPath, int errorNum, EdiLocator location) {
        super(msg);
        _location = location;
        _identifyingPath = identifyingPath;
        _errorNum = errorNum;
    }

    /**
     * With only a cause, the message is taken from the cause as Throwable does: its toString(), or
     * null when the cause is null.
     */
    public EdiParserException(Throwable e, String identifyingPath, int errorNum, EdiLocator location) {
        super(e);
        _location = location;
        _identifyingPath = identifyingPath;
        _errorNum = errorNum;
    }

    public EdiLocator getLocation() {
        return _location;
    }

    public String getIdentifyingPath() {
        return _identifyingPath;
    }

    public int getErrorNum() {
        return _errorNum;
    }

}
