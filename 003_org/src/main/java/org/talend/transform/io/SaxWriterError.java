package org.talend.transform.io;

/**
 * A problem a writer met on some data: its number, its message and the path of the element it
 * concerns, if any.
 */
public class SaxWriterError extends Exception {

    private static final long serialVersionUID = 1L;

    private final int _number;

    private final String _message;

    private final String _elementPath;

    public SaxWriterError(int number, String message, String elementPath) {
        _number = number;
        _message = message;
        _elementPath = elementPath;
    }

    public int getNumber() {
        return _number;
    }

    public String getMessage() {
        return _message;
    }

    public String getElementPath() {
        return _elementPath;
    }

    @Override
    public String toString() {
        return _number + ": " + _message + (_elementPath == null ? "" : " (" + _elementPath + ")");
    }
}
