package org.talend.transform.parser;

/**
 * Runtime exception thrown by the model parser, for instance when a source
 * can't be read.
 *
 */
public class ParserException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not declare it; ParserSourceUtils wraps I/O, URI and XML failures
     * in it.
     */
    public ParserException(final String msg, final Throwable e)
    {
        super(msg, e);
    }

    public ParserException(final String msg)
    {
        super(msg);
    }

    public ParserException(final Throwable e)
    {
        super(e);
    }
}
