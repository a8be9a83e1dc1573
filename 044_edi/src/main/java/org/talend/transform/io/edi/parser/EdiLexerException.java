/*
 * Unchecked exception raised by the lexer and its states, carrying a numeric error code and a
 * locator. The shown code uses 217 for stream failures, 602 for an unexpected end of input and 603
 * for an unaccepted delimiter. The lexer passes itself as the locator, and the reference is stored
 * as given.
 */
package org.talend.transform.io.edi.parser;

public class EdiLexerException
    extends RuntimeException
{
    private static final long serialVersionUID = 1L;
    private final EdiLocator _location;
    private final int _errorNum;

    public EdiLexerException(String msg, int errorNum, Throwable e, EdiLocator location)
    {
        super(msg, e);
        _location = location;
        _errorNum = errorNum;
    }

    public EdiLexerException(String msg, int errorNum, EdiLocator location)
    {
        super(msg);
        _location = location;
        _errorNum = errorNum;
    }

    public EdiLexerException(Throwable e, int errorNum, EdiLocator location)
    {
        super(e);
        _location = location;
        _errorNum = errorNum;
    }

    public EdiLocator getLocation()
    {
        return _location;
    }

    public int getErrorNum()
    {
        return _errorNum;
    }

}
