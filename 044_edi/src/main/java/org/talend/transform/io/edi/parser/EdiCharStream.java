/*
 * Feeds characters one at a time from a BufferedReader while counting characters read and tracking
 * a 1-based line and column. A CR directly followed by LF is dropped so the pair yields only the
 * LF, unless collapsing is turned off. The next character is peeked with a one-character mark and
 * reset. The line advance is deferred to the following read, so a newline still reports the line
 * and column it ends.
 */
package org.talend.transform.io.edi.parser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

public class EdiCharStream
    implements Closeable
{
    private final BufferedReader _reader;
    private final boolean _noCRLFcollapse;
    private long _readCount;
    private long _column = 0;
    private long _line = 1;
    private boolean _pendingNewline;

    public EdiCharStream(Reader reader)
    {
        this(reader, false);
    }

    public EdiCharStream(Reader reader, boolean noCRLFcollapse)
    {
        _reader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        _noCRLFcollapse = noCRLFcollapse;
    }

    public int nextChar()
        throws IOException
    {
        if (_pendingNewline) {
            doNewLine();
            _pendingNewline = false;
        }

        int c = _reader.read();
        if (c == -1) {
            return c;
        }
        _readCount++;
        _column++;

        if ((c == '\r') && (next() == '\n')) {
            if (_noCRLFcollapse) {
                return c;
            }
            else {
                return nextChar();
            }
        }
        if (isNewline(c)) {
            _pendingNewline = true;
        }
        return c;
    }

    private int next()
        throws IOException
    {
        _reader.mark(1);
        int next = _reader.read();
        _reader.reset();
        return next;
    }

    public boolean isNewline(int c)
    {
        if ((c == '\r') || (c == '\n')) {
            return true;
        }
        else {
            return false;
        }
    }

    private void doNewLine()
    {
        _column = 0;
        _line++;
    }

    public long getReadCount()
    {
        return _readCount;
    }

    /**
     * Zero-based offset of the last character returned; -1 before any read.
     */
    public long getOffset()
    {
        return _readCount - 1;
    }

    public long getLine()
    {
        return _line;
    }

    public long getColumn()
    {
        return _column;
    }

    @Override
    public void close()
        throws IOException
    {
        _reader.close();
    }

}
